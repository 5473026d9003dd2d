/*
 * Shows a short toast on the activity reached through holder.target. Kind 0 shows the
 * cache-cleared message and any other kind shows the generic error message.
 */
package app.pelbenor;

import android.widget.Toast;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import app.ui.support.MultiHandler;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final MultiTypeAdapter holder;

    public ToastRunnable(MultiTypeAdapter holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                MultiHandler handler = (MultiHandler) holder.target;
                // The toast is skipped while the activity is finishing, so no message appears over
                // a screen that is closing.
                if (!((NativeMainActivity) handler.target).isFinishing()) {
                    Toast.makeText((NativeMainActivity) handler.target, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                MultiHandler handler = (MultiHandler) holder.target;
                if (!((NativeMainActivity) handler.target).isFinishing()) {
                    Toast.makeText((NativeMainActivity) handler.target, R.string.common_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
