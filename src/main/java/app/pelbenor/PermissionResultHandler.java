/*
 * Reacts to the result of a barcode scan and to camera-permission answers for one main activity. A
 * scanned string is parked in the activity's pendingScan and handled at once only when the
 * activity is resumed. complete shows a short settings toast on a denial, where kind decides
 * whether a finishing activity is also skipped; a grant does nothing here.
 */
package app.pelbenor;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

/**
 * Handles the scan activity result. complete reacts to a permission answer, with the rule
 * chosen by kind.
 */
public final class PermissionResultHandler implements ActivityResultCallback {
    public final int kind;
    public final NativeMainActivity activity;

    public PermissionResultHandler(NativeMainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        int state = NativeMainActivity.STATIC_MARKER;
        // The result must be a ScanIntentResult, or the cast throws ClassCastException.
        ScanIntentResult scanResult = (ScanIntentResult) obj;
        String str = scanResult.getContents();
        NativeMainActivity mainActivity = this.activity;
        // Scanned content takes priority; the permission flag is looked at only when the scan
        // returned nothing.
        if (str != null) {
            mainActivity.pendingScan = str;
            // When not resumed, the text stays in pendingScan and this method makes no further
            // attempt.
            if (mainActivity.resumed) {
                mainActivity.handlePendingIntents();
                return;
            }
            return;
        }
        Intent intent = scanResult.getOriginalIntent();
        // The extra defaults to false, so a plain cancelled scan shows nothing.
        if (intent != null && intent.getBooleanExtra("MISSING_CAMERA_PERMISSION", false)) {
            Toast.makeText(mainActivity, R.string.camera_permission_required, Toast.LENGTH_LONG).show();
        }
    }

    public void complete(boolean granted) {
        int kind = this.kind;
        NativeMainActivity activity = this.activity;
        // Every path that reaches the toast replaces this 0 with the settings message.
        int messageId = 0;

        // Kinds 0, 3, 4 and 5 need only a resumed activity; kinds 1, 2 and any other value, such
        // as 7, also require it not to be finishing.
        switch (kind) {
            case 0:
                // A grant returns at once with no toast; a denial on a paused activity is dropped
                // silently.
                if (!granted) {
                    if (activity.resumed) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;

            case 1:
                if (!granted) {
                    // Adds the isFinishing check, so a denial arriving while the activity closes
                    // shows no toast.
                    if (activity.resumed && !activity.isFinishing()) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;

            case 2:
                if (!granted) {
                    if (activity.resumed && !activity.isFinishing()) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;

            case 3:
                if (!granted) {
                    if (activity.resumed) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;

            case 4:
                if (!granted) {
                    if (activity.resumed) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;

            case 5:
                if (!granted) {
                    if (activity.resumed) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;

            // Any kind outside 0 to 5 lands here with the same stricter rule as kinds 1 and 2.
            default:
                if (!granted) {
                    if (activity.resumed && !activity.isFinishing()) {
                        messageId = R.string.camera_permission_settings;
                    } else {
                        return;
                    }
                } else {
                    int state = NativeMainActivity.STATIC_MARKER;
                    return;
                }
                break;
        }

        // Reached only on a denial that passed the checks above.
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
