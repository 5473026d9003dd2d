package app.behavior;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view for window insets, records layout positions for HeaderBehavior, or reads a
 * layout-state XML element, depending on the constructor. Only the insets role is built.
 */
public final class OffsetHelper implements OnApplyWindowInsetsListener {
    public int baseHeight;
    public final Object view;
    public int paddingTop;

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        View target = (View)view;
        int topInset = insets.getInsets(7).top;
        // A negative baseHeight leaves the height alone and only the padding is adjusted.
        if (baseHeight >= 0) {
            target.getLayoutParams().height = baseHeight + topInset;
            target.setLayoutParams(target.getLayoutParams());
        }
        // The inset is added to the stored base values rather than to the current padding, so
        // repeated inset passes do not stack.
        target.setPadding(target.getPaddingLeft(), paddingTop + topInset, target.getPaddingRight(), target.getPaddingBottom());
        return insets;
    }

    public OffsetHelper(View view, int baseHeight, int paddingTop) {
        this.baseHeight = baseHeight;
        this.view = view;
        this.paddingTop = paddingTop;
    }
}
