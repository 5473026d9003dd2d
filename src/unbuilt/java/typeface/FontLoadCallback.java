/*
 * Applies font results to the ViewReference held in fontHolder.target. When loading fails, the
 * constructor's typeface is used instead. Layout is invalidated only when applyTypeface returns
 * true.
 */
package typeface;

import app.pelbenor.MultiTypeAdapter;
import app.view.ViewReference;

import validation.AppUtils;

import android.graphics.Typeface;

public final class FontLoadCallback extends AppUtils {

    public final Typeface typeface;

    public final MultiTypeAdapter fontHolder;

    /** When set, font results are ignored. */
    public boolean skipUpdates;

    public FontLoadCallback(MultiTypeAdapter fontHolder, Typeface typeface) {
        this.typeface = typeface;
        this.fontHolder = fontHolder;
    }

    /** On failure the fallback typeface is applied instead. */
    @Override
    public final void onFontFailed(int errorCode) {
        if (!skipUpdates) {
            // Casting fontHolder.target requires the holder to wrap a ViewReference, or a
            // ClassCastException is thrown.
            ViewReference ref = (ViewReference) fontHolder.target;
            if (ref.applyTypeface(typeface)) {
                ref.invalidateLayout(false);
            }
        }
    }

    @Override
    public final void onFontApplied(Typeface actual, boolean fake) {
        if (!skipUpdates) {
            ViewReference ref = (ViewReference) fontHolder.target;
            if (ref.applyTypeface(actual)) {
                ref.invalidateLayout(false);
            }
        }
    }
}
