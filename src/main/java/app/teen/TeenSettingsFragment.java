/*
 * The view is only an empty padded column. rebuildContent fills it and is called from onResume, so
 * the switch shows the current teen mode state whenever the fragment returns to the foreground.
 */
package app.teen;

import toggle.SwitchChangeListener;

import app.applock.TaskRunnable;


import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import androidx.appcompat.widget.SwitchCompat;

import sdk.helper.SdkUtils;
import validation.AppUtils;

/**
 * Shows one switch tagged teen.toggle whose state mirrors appContainer.teenMode.isActive(),
 * rebuilt each time rebuildContent runs.
 */
public final class TeenSettingsFragment extends Fragment {
   public LinearLayout contentLayout;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      Context context = this.requireContext();
      ScrollView scrollView = new ScrollView(context);
      this.contentLayout = AppUtils.createLayout(context);
      int padding = AppUtils.dp(context, 18.0F);
      this.contentLayout.setPadding(padding, padding, padding, padding);
      scrollView.addView(this.contentLayout);
      return scrollView;
   }

   @Override
   public final void onDestroyView() {
      // rebuildContent checks this for null, so a call after the view is destroyed does nothing.
      this.contentLayout = null;
      super.onDestroyView();
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.rebuildContent();
   }

   public final void rebuildContent() {
      // Skips the rebuild when the activity reports it is not interactive. requireActivity throws
      // if the fragment is detached, and the cast needs a NativeMainActivity.
      if (this.contentLayout != null && ((NativeMainActivity) this.requireActivity()).isInteractive()) {
         // Clearing first means repeated resumes replace the card instead of stacking copies.
         this.contentLayout.removeAllViews();
         LinearLayout card = SdkUtils.createCard(this.requireContext());
         this.contentLayout.addView(card);
         String label = this.getString(R.string.teen_mode);
         boolean enabled = ((NativeMainActivity) this.requireActivity()).appContainer.teenMode.isActive();
         TaskRunnable onToggle = new TaskRunnable(10, this);
         Context context = card.getContext();
         // Separator line between rows
         if (card.getChildCount() > 0) {
            // Whether this runs depends on createCard: a card that starts empty gets no separator.
            View separator = new View(context);
            separator.setBackgroundColor(context.getColor(R.color.divider));
            card.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
         }

         SwitchCompat switchView = new SwitchCompat(context);
         switchView.setText(label);
         switchView.setTextSize(16.0F);
         switchView.setTextColor(context.getColor(R.color.text_title));
         switchView.setPadding(AppUtils.dp(context, 16.0F), 0, AppUtils.dp(context, 14.0F), 0);
         // enabled is read once per rebuild, so later changes to teenMode show only after the next
         // rebuild.
         switchView.setChecked(enabled);
         switchView.setTag("teen.toggle");
         card.addView(switchView,
               new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.setting_row_height)));
         switchView.setOnClickListener(new SwitchChangeListener(switchView, enabled, onToggle));
      }

   }
}
