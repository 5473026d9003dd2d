/*
 * Keeps a view reference with a base height and top padding, or, when built from XML, reads a
 * layout-state element into those fields. The XML path stores resource ids from the first two
 * styleable entries. When the second entry names a layout resource, it inflates that layout and
 * passes the root to a new snapshot's capture.
 */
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

// Library members of app/behavior/OffsetHelper (Material ViewOffsetHelper ctor, constraintlayout
// ConstraintLayoutStates.State ctor), cut from src/main/java; not built.
public final class OffsetHelper {
    public int baseHeight;
    public Object view;
    public int paddingTop;
    public OffsetHelper(View view) {
        this.view = view;
    }

    public OffsetHelper(Context context, XmlResourceParser parser) {
        // Objects built from XML hold an ArrayList here rather than a View.
        this.view = new ArrayList();
        this.paddingTop = -1;
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), StyleableAttrs.layoutState);
        int n = a.getIndexCount();
        // getIndexCount covers only attributes set on the element, and getIndex maps each one back
        // to its styleable position.
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                baseHeight = a.getResourceId(attr, baseHeight);
            } else if (attr == 1) {
                paddingTop = a.getResourceId(attr, paddingTop);
                String resType = context.getResources().getResourceTypeName(paddingTop);
                context.getResources().getResourceName(paddingTop);
                if ("layout".equals(resType)) {
                    ConstraintSnapshot cs = new ConstraintSnapshot();
                    ConstraintLayout parent = (ConstraintLayout) LayoutInflater.from(context).inflate(paddingTop, null);
                    cs.capture(parent);
                }
            }
        }
        a.recycle();
    }
}
