/*
 * Builds the about screen: a scroll view holding one padded text view whose body is the about_text
 * string, with "{product}" filled in from the locale-wrapped preferences context. The view is
 * built fresh on each onCreateView and keeps no state between calls.
 */
package app.settings3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import locale.LocaleHelper;
import androidx.fragment.app.Fragment;


import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

public final class AboutFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        ScrollView scrollView = new ScrollView(this.requireContext());
        // The "{product}" placeholder is replaced with the app's display name.
        TextView body = AppUtils.createTextView(this.requireContext(),
                this.getString(R.string.about_text)
                .replace("{product}", LocaleHelper.wrap(((NativeMainActivity) this.requireActivity()).appContainer.prefsStore.context).getString(R.string.app_product_name)),
                15.0F, R.color.text_title, false);
        // Padding and line spacing are given in dp and converted to pixels for the current
        // display, so 20 dp becomes 40 px at density 2.
        int padding = AppUtils.dp(this.requireContext(), 20.0F);
        body.setPadding(padding, padding, padding, padding);
        body.setLineSpacing(AppUtils.dp(this.requireContext(), 5.0F), 1.0F);
        scrollView.addView(body);
        return scrollView;
    }
}
