package app.applock;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.pelbenor.app.browser.BrowserActivity;

public final class CallbackRegistry extends OnBackPressedCallback {
    public int mode;
    public Object owner;

    public CallbackRegistry(ComponentActivity backCallbackOwner, int mode) {
        super(true);
        this.mode = mode;
        this.owner = backCallbackOwner;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        switch (this.mode) {
            case 0:
                // Back on the lock screen never passes the lock: the whole task goes to the
                // background instead.
                ((ComponentActivity) this.owner).moveTaskToBack(true);
                return;
            default:
                ((BrowserActivity) this.owner).handleBack();
                return;
        }
    }
}
