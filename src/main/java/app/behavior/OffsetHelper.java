package app.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import constraint.ConstraintSnapshot;
import constraint.StyleableAttrs;

import java.util.ArrayList;

import viewcompat.InsetsListener;
import viewcompat.WindowInsetsWrapper;

/**
 * Pads a view for window insets, records layout positions for HeaderBehavior, or reads a
 * layout-state XML element, depending on the constructor.
 */
public final class OffsetHelper implements InsetsListener {
    public int baseHeight;
    public final Object view;
    public int paddingTop;

    public OffsetHelper(View view) {
        this.view = view;
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper insets) {
        View target = (View)view;
        int topInset = insets.impl.getInsets(7).top;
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

    public OffsetHelper(Context context, XmlResourceParser parser) {
        // In this form view holds a list, not a View, so onApplyWindowInsets must never be called
        // on it.
        this.view = new ArrayList();
        // -1 is kept when attribute 1 is absent.
        this.paddingTop = -1;
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), StyleableAttrs.layoutState);
        int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                baseHeight = a.getResourceId(attr, baseHeight);
            } else if (attr == 1) {
                paddingTop = a.getResourceId(attr, paddingTop);
                String resType = context.getResources().getResourceTypeName(paddingTop);
                context.getResources().getResourceName(paddingTop);
                // Only a referenced resource of type layout is inflated and has its constraints
                // captured.
                if ("layout".equals(resType)) {
                    ConstraintSnapshot cs = new ConstraintSnapshot();
                    ConstraintLayout parent = (ConstraintLayout) LayoutInflater.from(context).inflate(paddingTop, null);
                    cs.capture(parent);
                }
            }
        }
        // The TypedArray must be recycled once reading is done.
        a.recycle();
    }
}
