/*
 * A clickable text span that opens PrivacyPolicyActivity when tapped, using the activity passed in
 * as both the Intent's context and the component that starts it.
 */
package app.privacy;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import com.pelbenor.app.privacy.PrivacyPolicyActivity;

public final class PrivacyLinkSpan extends ClickableSpan {
    public final NativeMainActivity activity;

    public PrivacyLinkSpan(NativeMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View widget) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }
}
