package app.teen;

import toggle.SwitchChangeListener;

import app.applock.TaskRunnable;

import activityhost.ActivityHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.q_2;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import widget.SwitchView;

import sdk.helper.SdkUtils;
import validation.AppUtils;

/**
 * Shows one switch tagged teen.toggle whose state mirrors appContainer.settings.isEnabled(),
 * rebuilt each time rebuildContent runs.
 */
public final class TeenSettingsFragment extends q_2 {
   public LinearLayout contentLayout;

   @Override
   public final View C(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      Context context = this.R();
      ScrollView scrollView = new ScrollView(context);
      this.contentLayout = AppUtils.createLayout(context);
      int padding = AppUtils.dp(context, 18.0F);
      this.contentLayout.setPadding(padding, padding, padding, padding);
      scrollView.addView(this.contentLayout);
      return scrollView;
   }

   @Override
   public final void E() {
      // Nulling the layout turns any later rebuildContent call into a no-op.
      this.contentLayout = null;
      this.I = true;
   }

   @Override
   public final void I() {
      this.I = true;
      this.rebuildContent();
   }

   public final void rebuildContent() {
      // Does nothing without a layout or while the activity is not interactive.
      if (this.contentLayout != null && ((NativeMainActivity)(ActivityHost)this.P()).isInteractive()) {
         // Clearing first keeps repeated rebuilds from stacking duplicate cards.
         this.contentLayout.removeAllViews();
         LinearLayout card = SdkUtils.createCard(this.R());
         this.contentLayout.addView(card);
         String label = this.q(2131886520);
         boolean enabled = ((NativeMainActivity)(ActivityHost)this.P()).appContainer.settings.isEnabled();
         TaskRunnable onToggle = new TaskRunnable(10, this);
         Context context = card.getContext();
         // Separator line between rows
         if (card.getChildCount() > 0) {
            View separator = new View(context);
            separator.setBackgroundColor(context.getColor(2131100427));
            card.addView(separator, new LinearLayout.LayoutParams(-1, 1));
         }

         SwitchView switchView = new SwitchView(context);
         switchView.setText(label);
         switchView.setTextSize(16.0F);
         switchView.setTextColor(context.getColor(2131100429));
         switchView.setPadding(AppUtils.dp(context, 16.0F), 0, AppUtils.dp(context, 14.0F), 0);
         // The setting is read once per rebuild; SwitchChangeListener receives that same value as
         // enabled.
         switchView.setChecked(enabled);
         switchView.setTag("teen.toggle");
         card.addView(switchView,
               new LinearLayout.LayoutParams(-1, context.getResources().getDimensionPixelSize(2131165975)));
         switchView.setOnClickListener(new SwitchChangeListener(switchView, enabled, onToggle));
      }

   }
}
