package app.settings3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.emoji2.text.r_2;
import androidx.fragment.app.q_2;

import app.host.ActivityHost;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

public final class AboutFragment extends q_2 {
    @Override
    public final View C(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Shows a single scrolling text body. The host must be a NativeMainActivity.
        ScrollView scrollView = new ScrollView(this.R());
        // The "{product}" placeholder is replaced with the app's display name.
        TextView body = AppUtils.createTextView(this.R(),
                this.q(2131886447)
                .replace("{product}", r_2.J((Context) ((NativeMainActivity) (ActivityHost) this.P()).appContainer.authContainer.context).getString(2131886124)),
                15.0F, 2131100429, false);
        int padding = AppUtils.dp(this.R(), 20.0F);
        body.setPadding(padding, padding, padding, padding);
        // Adds 5dp between lines and keeps the multiplier at 1, so spacing is fixed rather than
        // scaled.
        body.setLineSpacing(AppUtils.dp(this.R(), 5.0F), 1.0F);
        scrollView.addView(body);
        return scrollView;
    }
}
