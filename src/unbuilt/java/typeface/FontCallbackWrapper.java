/*
 * Turns FontCallback results into updates of a RefreshCallback state and then notifies an AppUtils
 * listener. The state is always updated first.
 */
package typeface;

import app.tasks.FontCallback;

import validation.AppUtils;

import android.graphics.Typeface;

public final class FontCallbackWrapper extends FontCallback {

    public final RefreshCallback fontState;

    public final AppUtils callback;

    public FontCallbackWrapper(RefreshCallback fontState, AppUtils callback) {
        this.fontState = fontState;
        this.callback = callback;
    }

    @Override
    public final void onFailed(int errorCode) {
        // Both the failure and success paths set pending to true before notifying, so the flag
        // ends true either way.
        fontState.pending = true;
        callback.onFontFailed(errorCode);
    }

    /** Applies the state's style to the loaded font before passing it on. */
    @Override
    public final void onFontLoaded(Typeface typeface) {
        RefreshCallback state = fontState;
        // Typeface.create makes a variant of the loaded face in state.style. That variant is
        // forwarded with false.
        state.resolvedTypeface = Typeface.create(typeface, state.style);
        state.pending = true;
        callback.onFontApplied(state.resolvedTypeface, false);
    }
}
