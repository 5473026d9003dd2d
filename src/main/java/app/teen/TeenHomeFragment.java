/*
 * Builds the whole screen in code with no layout file: a title, then the site tiles, then an exit
 * button, all in one scrolling column. The host must be a NativeMainActivity, because its
 * appContainer supplies the sites and it is passed to both click handlers; any other activity
 * makes the cast throw.
 */
package app.teen;

import app.pelbenor.ViewClickDispatcher;
import app.data.Credentials;
import app.settings3.PinDialogClickListener;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.List;

import sdk.helper.SdkUtils;
import validation.AppUtils;

/**
 * Builds a scrollable grid of appContainer.teenSites, two per row, followed by an exit button.
 */
public final class TeenHomeFragment extends Fragment {
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      Context context = this.requireContext();
      NativeMainActivity activity = (NativeMainActivity) this.requireActivity();
      ScrollView scrollView = new ScrollView(context);
      LinearLayout content = AppUtils.createLayout(context);
      int padding = AppUtils.dp(context, 24.0F);
      content.setPadding(padding, padding, padding, padding);
      scrollView.addView(content);
      TextView title = AppUtils.createText(context, this.getString(R.string.teen_title), 28.0F, R.color.text_title, true);
      content.addView(title);
      SdkUtils.addDivider(content, 32);
      // Only the first configured locale decides: language zh selects zhTitle, and any other
      // language selects enTitle.
      boolean chinese = this.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh");
      // row starts as null, but index 0 always takes the branch below, so a row exists before the
      // first tile is added.
      LinearLayout row = null;
      int index = 0;

      for (Credentials entry : (List<Credentials>)activity.appContainer.teenSites) {
         int nextIndex = index + 1;
         // Two tiles per row
         if (index % 2 == 0) {
            // With five sites, indices 0, 2 and 4 start rows, so the last row holds a single tile.
            row = new LinearLayout(context);
            row.setBaselineAligned(false);
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         }

         String label;
         if (chinese) {
            label = entry.zhTitle;
         } else {
            label = entry.enTitle;
         }

         LinearLayout tile = AppUtils.createLayout(context);
         tile.setGravity(Gravity.CENTER);
         tile.setPadding(8, 16, 8, 16);
         // Width 0 with weight 1 splits a row evenly between its two tiles, and a lone last tile
         // holds the only weight and spans the row. The height is 156 dp, while the tile padding
         // above is in raw pixels.
         row.addView(tile, new LinearLayout.LayoutParams(0, AppUtils.dp(context, 156.0F), 1.0F));
         // The icon field is drawn as text in a 64 dp square with a rounded background.
         TextView icon = AppUtils.createText(context, entry.icon, 28.0F, R.color.accent_text, true);
         icon.setGravity(Gravity.CENTER);
         icon.setBackground(AppUtils.createRoundedBackground(context, R.color.chip_selected, 20.0F));
         tile.addView(icon, new LinearLayout.LayoutParams(AppUtils.dp(context, 64.0F), AppUtils.dp(context, 64.0F)));
         SdkUtils.addDivider(tile, 12);
         TextView labelView = AppUtils.createText(context, label, 15.0F, R.color.text_title, true);
         labelView.setGravity(Gravity.CENTER);
         tile.addView(labelView);
         // The label also serves as the accessibility description, and focusability lets the tile
         // be reached without touch.
         tile.setContentDescription(label);
         tile.setFocusable(true);
         tile.setOnClickListener(new PinDialogClickListener(activity, entry, label, 1));
         index = nextIndex;
      }

      SdkUtils.addDivider(content, 40);
      Button exitButton = new Button(context);
      exitButton.setText(R.string.teen_exit);
      exitButton.setTag("teen.exit");
      content.addView(exitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      exitButton.setOnClickListener(new ViewClickDispatcher(9, activity));
      return scrollView;
   }
}
