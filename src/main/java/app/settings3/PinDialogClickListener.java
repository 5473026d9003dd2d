/*
 * Handles view clicks in two modes selected by mode, with owner, first and second cast differently
 * in each mode. Mode 0 is the save button of the PIN setup dialog: it checks both fields, stores
 * an HMAC digest of the PIN and enables the lock, then tells the activity tracker, clears and
 * closes the dialog and refreshes the settings. Any other mode records an access and requests an
 * async URL normalization for a credentials entry, only while the host activity is resumed.
 */
package app.settings3;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import app.pelbenor.PermissionResultHandler;
import app.api.AnalyticsEvents;
import app.applock.AppLockStore;
import app.data.Credentials;
import app.ui.support.MultiHandler;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.Objects;

public final class PinDialogClickListener
        implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object first;
    public final Object second;

    public PinDialogClickListener(Object owner, Object first, Object second, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SettingsFragment fragment = (SettingsFragment) this.owner;
                EditText pInput = (EditText) this.first;
                EditText pConfirm = (EditText) this.second;
                String pinCode = pInput.getText().toString();
                // matches needs the whole text to be exactly four ASCII digits and equal to the
                // confirmation, so "0123" twice passes, while "123" or a mismatch puts an error on
                // the confirm field.
                if (pinCode.matches("[0-9]{4}") && pinCode.equals(pConfirm.getText().toString())) {
                    app.di.AppContainer lockComponent = ((NativeMainActivity) fragment.requireActivity()).appContainer.prefsStore.diContainer;
                    AppLockStore store = lockComponent.appLockStore();
                    boolean success;
                    synchronized (store) {
                        // Inside the store lock the length and digit range are checked again; ':'
                        // is the character right after '9', so the test rejects anything outside
                        // '0' to '9'.
                        int length = pinCode.length();
                        success = false;
                        validate: {
                            if (length == 4) {
                                for (int position = 0; position < pinCode.length(); position++) {
                                    char digit = pinCode.charAt(position);
                                    if ('0' > digit || digit >= ':') {
                                        break validate;
                                    }
                                }
                                Object encoded;
                                try {
                                    // Base64 flag 2 is NO_WRAP, so the stored digest has no line
                                    // breaks; any exception from signing leaves digest null and
                                    // nothing is written.
                                    encoded = Base64.encodeToString(store.hasher.signWithHmac(pinCode), 2);
                                } catch (Throwable error) {
                                    encoded = null;
                                }
                                String digest = (String) encoded;
                                if (digest != null) {
                                    // One commit saves the digest, turns the lock on and drops any
                                    // pending reset time, so success is true only if all of it was
                                    // written together.
                                    success = store.preferences.edit().putString("password_digest", digest).putBoolean("enabled", true)
                                            .remove("reset_at_ms").commit();
                                }
                            }
                        }
                    }
                    if (success) {
                        // The lock tracker is told only after the commit has succeeded.
                        lockComponent.activityTracker.suppressLock();
                    }

                    if (success) {
                        pInput.setText("");
                        pConfirm.setText("");
                        fragment.dialog.dismiss();
                        fragment.refreshContent();
                    } else {
                        fragment.showPinError();
                    }
                } else {
                    pConfirm.setError(fragment.getString(R.string.app_lock_pin_mismatch));
                }

                break;
            default:

                NativeMainActivity host = (NativeMainActivity) this.owner;
                Credentials credentials = (Credentials) this.first;
                String source = (String) this.second;
                String title = credentials.id;
                String url = credentials.url;
                Objects.requireNonNull(title);
                Objects.requireNonNull(url);
                Objects.requireNonNull(source);
                NativeMainActivity mainActivity = host;
                // Nothing happens when the activity is not resumed; the null checks above still
                // throw first for a missing id, url or source.
                if (mainActivity.resumed) {
                    AnalyticsEvents analytics = mainActivity.appContainer.settings;
                    AnalyticsEvents.recordAccess(url, source);
                    MultiHandler handler = mainActivity.appContainer.clockStore;
                    PermissionResultHandler callback = new PermissionResultHandler(mainActivity, 2);
                    handler.getClass();
                    handler.normalizeUrlAsync(url, true, callback);
                }

        }
    }
}
