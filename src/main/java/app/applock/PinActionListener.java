/*
 * Click handler for two lock-screen buttons chosen by kind: 0 deletes the last entered digit, any
 * other value opens the forgot-PIN dialog whose confirm button is handled by DialogClickListener
 * kind 0.
 */
package app.applock;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pelbenor.app.R;
import com.pelbenor.app.lock.AppLockActivity;

public final class PinActionListener implements View.OnClickListener {
    public final AppLockActivity activity;
    public final int kind;

    public PinActionListener(AppLockActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        AppLockActivity appLockActivity = this.activity;
        switch (i) {
            case 0:
                // Backspace on an empty PIN leaves it empty; otherwise one character is dropped,
                // e.g. "123" becomes "12".
                if (appLockActivity.pin.length() > 0) {
                    String str = appLockActivity.pin;
                    int length = str.length() - 1;
                    if (length < 0) {
                        length = 0;
                    }
                    appLockActivity.pin = kotlin.text.StringsKt.take(str, length);
                }
                // Any earlier error is hidden as soon as the PIN changes.
                TextView textView = appLockActivity.error;
                if (textView == null) {
                    throw null;
                }
                textView.setVisibility(View.GONE);
                appLockActivity.updatePinIndicator();
                return;
            default:
                // The message argument is the activity's text for the configured reset delay, so
                // the dialog names that delay.
                Object[] objArr = {appLockActivity.getStatusText(appLockActivity.getViewModel().getStatus().resetDelay)};
                new AlertDialog.Builder(appLockActivity).setTitle(R.string.app_lock_forgot_title).setMessage(appLockActivity.getString(R.string.app_lock_reset_message, objArr)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.app_lock_reset_confirm, new DialogClickListener(0, appLockActivity)).show();
                return;
        }
    }
}
