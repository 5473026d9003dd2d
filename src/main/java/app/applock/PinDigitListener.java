/*
 * Handles a digit key on the lock screen: it appends the digit to the activity's PIN buffer and,
 * when the fourth digit arrives, checks the PIN against the stored HMAC digest. The check is
 * reduced to a LockState whose ordinal picks the outcome: leaving the lock screen after
 * suppressLock(), or showing a message and clearing the buffer for another try.
 */
package app.applock;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.pelbenor.app.R;
import com.pelbenor.app.lock.AppLockActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;

public final class PinDigitListener implements View.OnClickListener {
    public final AppLockActivity activity;
    public final char digit;

    public PinDigitListener(AppLockActivity activity, char digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LockState lockState;
        AppLockActivity appLockActivity = this.activity;
        char c = this.digit;
        // At most four digits are taken; taps after that are ignored until the buffer is cleared.
        if (appLockActivity.pin.length() >= 4) {
            return;
        }
        appLockActivity.pin = appLockActivity.pin + String.valueOf(c);
        TextView textView = appLockActivity.error;
        if (textView == null) {
            throw null;
        }
        textView.setVisibility(View.GONE);
        appLockActivity.updatePinIndicator();
        if (appLockActivity.pin.length() == 4) {
            AppLockStore viewModel = appLockActivity.getViewModel();
            String str = appLockActivity.pin;
            // Verification runs under the store's lock after resetIfExpired(), so the status and the
            // digest are read in one critical section.
            synchronized (viewModel) {
                viewModel.resetIfExpired();
                // If the lock is not enabled, no PIN check is done and the result is NOT_REQUIRED.
                if (!viewModel.readStatus().enabled) {
                    lockState = LockState.NOT_REQUIRED;
                } else {
                    // A missing digest, an undecodable Base64 string or an HMAC failure all end in
                    // STORAGE_ERROR, never in WRONG_PASSWORD.
                    String string = viewModel.preferences.getString("password_digest", null);
                    if (string == null) {
                        lockState = LockState.STORAGE_ERROR;
                    } else {
                        Object decoded;
                        try {
                            decoded = Base64.decode(string, 2);
                        } catch (Throwable th) {
                            // Exceptions are caught and wrapped in a Result.Failure, which the
                            // next line turns into null.
                            decoded = new Result.Failure(th);
                        }
                        byte[] bArr = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                        if (bArr == null) {
                            lockState = LockState.STORAGE_ERROR;
                        } else {
                            Object signed;
                            try {
                                signed = viewModel.hasher.signWithHmac(str);
                            } catch (Throwable th2) {
                                signed = new Result.Failure(th2);
                            }
                            byte[] bArr2 = (byte[]) (signed instanceof Result.Failure ? null : signed);
                            if (bArr2 == null) {
                                lockState = LockState.STORAGE_ERROR;
                            } else {
                                // Constant-time comparison of the stored and the computed digest.
                                int length = bArr.length ^ bArr2.length;
                                int iMax = Math.max(bArr.length, bArr2.length);
                                for (int i2 = 0; i2 < iMax; i2++) {
                                    length |= (i2 < bArr.length ? (int) bArr[i2] : 0) ^ (i2 < bArr2.length ? (int) bArr2[i2] : 0);
                                }
                                lockState = length == 0 ? LockState.UNLOCKED : LockState.WRONG_PASSWORD;
                            }
                        }
                    }
                }
            }
            // The outcome is chosen by ordinal: 0 and 2 suppress the lock and finish the activity,
            // 1 shows the wrong-PIN message, 3 the storage error, and any other value throws.
            int iOrdinal = lockState.ordinal();
            if (iOrdinal != 0) {
                if (iOrdinal != 1) {
                    if (iOrdinal != 2) {
                        if (iOrdinal != 3) {
                            throw new NoWhenBranchMatchedException();
                        }
                        TextView textView3 = appLockActivity.error;
                        if (textView3 == null) {
                            throw null;
                        }
                        textView3.setText(R.string.app_lock_storage_error);
                        TextView textView4 = appLockActivity.error;
                        if (textView4 == null) {
                            throw null;
                        }
                        textView4.setVisibility(View.VISIBLE);
                    } else {
                        ((AppLockLifecycleCallbacks) appLockActivity.exitLauncher.getValue()).suppressLock();
                        appLockActivity.finish();
                        return;
                    }
                } else {
                    TextView textView5 = appLockActivity.error;
                    if (textView5 == null) {
                        throw null;
                    }
                    textView5.setText(R.string.app_lock_wrong_pin);
                    TextView textView6 = appLockActivity.error;
                    if (textView6 == null) {
                        throw null;
                    }
                    textView6.setVisibility(View.VISIBLE);
                }
                // After either message the buffer is emptied, so the next four taps form a fresh
                // attempt.
                appLockActivity.pin = "";
                appLockActivity.updatePinIndicator();
                return;
            }
            ((AppLockLifecycleCallbacks) appLockActivity.exitLauncher.getValue()).suppressLock();
            appLockActivity.finish();
        }
    }
}
