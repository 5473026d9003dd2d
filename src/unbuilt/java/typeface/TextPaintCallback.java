/*
 * Sits between a font source and a delegate AppUtils listener. On success, holder applies the
 * typeface to paint using the stored context before the result is forwarded. Failures go straight
 * to the delegate.
 */
package typeface;

import validation.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class TextPaintCallback extends AppUtils {

    public final RefreshCallback holder;

    public final Context context;

    public final TextPaint paint;

    /**
     * Receives every callback, with fromCache passed through unchanged.
     */
    public final AppUtils delegate;

    public TextPaintCallback(RefreshCallback holder, Context context, TextPaint paint, AppUtils delegate) {
        this.holder = holder;
        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    @Override
    public final void onFontFailed(int errorCode) {
        delegate.onFontFailed(errorCode);
    }

    /** Updates the paint with the new typeface, then forwards the result. */
    @Override
    public final void onFontApplied(Typeface typeface, boolean fromCache) {
        // The delegate is called only after holder.applyTypeface returns, and not at all if that
        // call throws.
        holder.applyTypeface(context, paint, typeface);
        delegate.onFontApplied(typeface, fromCache);
    }
}
