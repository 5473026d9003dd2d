/*
 * Handles the confirm button of the forgot-PIN dialog by scheduling a PIN reset in the lock store
 * and then refreshing the lock screen. The deadline is read and written while holding the store's
 * monitor, after resetIfExpired, so a reset that is already due is applied first and the decision
 * uses the current status.
 */
package app.applock;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pelbenor.app.R;
import com.pelbenor.app.lock.AppLockActivity;


/**
 * Kind 0 confirms a PIN reset on the lock screen; any other kind does nothing.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                AppLockActivity appLockActivity = (AppLockActivity) this.target;
                AppLockStore viewModel = appLockActivity.getViewModel();
                Long resetAtMs;
                synchronized (viewModel) {
                    viewModel.resetIfExpired();
                    AppLockConfig status = viewModel.readStatus();
                    // Without a PIN digest there is nothing to reset, so no deadline is set.
                    if (!status.hasPassword) {
                        resetAtMs = null;
                    } else {
                        // An existing deadline is kept, so confirming the dialog again does not
                        // push the reset further out.
                        Long l = status.resetAtMs;
                        if (l != null) {
                            resetAtMs = l.longValue();
                        } else {
                            long jLongValue = ((Number) viewModel.clock.invoke()).longValue();
                            long j = status.resetDelay.millis;
                            long j2 = Long.MAX_VALUE;
                            // now + millis saturates at Long.MAX_VALUE instead of wrapping.
                            // For example, now = Long.MAX_VALUE - 5 with a delay of 10 gives
                            // Long.MAX_VALUE.
                            if (jLongValue <= Long.MAX_VALUE - j) {
                                j2 = jLongValue + j;
                            }
                            resetAtMs = j2;
                            // The deadline is committed synchronously under reset_at_ms; if
                            // commit() reports failure the reset counts as not scheduled.
                            if (!viewModel.preferences.edit().putLong("reset_at_ms", j2).commit()) {
                                resetAtMs = null;
                            }
                        }
                    }
                }
                // A null result, whether from no stored PIN or a failed write, shows the storage
                // error while the lock is enabled; if it is not enabled, checkLockState
                // re-evaluates the screen.
                if (resetAtMs != null) {
                    appLockActivity.updateResetStatus();
                    return;
                } else if (appLockActivity.getViewModel().getStatus().enabled) {
                    TextView textView = appLockActivity.error;
                    if (textView == null) {
                        throw null;
                    }
                    textView.setText(R.string.app_lock_storage_error);
                    TextView textView2 = appLockActivity.error;
                    if (textView2 == null) {
                        throw null;
                    }
                    textView2.setVisibility(View.VISIBLE);
                    return;
                } else {
                    appLockActivity.checkLockState();
                    return;
                }
        }
    }
}
