/*
 * Coordinator behavior that lays the child out through its parent, records the child's top and
 * left in an OffsetHelper kept across layouts, and offsets the view against those recorded values.
 */
package app.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import coordinator.ChildBehavior;

import java.util.WeakHashMap;

import viewcompat.ViewTags;

public abstract class HeaderBehavior extends ChildBehavior {
    public OffsetHelper tempTopBottomOffset;

    // Records the laid-out position, then re-applies the stored offsets
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        this.superLayoutChild(parent, child, layoutDirection);
        // The helper is created on the first layout and reused on later ones.
        if (tempTopBottomOffset == null) {
            tempTopBottomOffset = new OffsetHelper(child);
        }
        OffsetHelper helper = this.tempTopBottomOffset;
        View v = (View)helper.view;
        // Here baseHeight and paddingTop hold the laid-out top and left, not insets padding.
        helper.baseHeight = v.getTop();
        helper.paddingTop = v.getLeft();
        OffsetHelper offset = this.tempTopBottomOffset;
        View v2 = (View)offset.view;
        // dy is the recorded top minus the current top; because it is read right after recording,
        // both come from the same top, and dx works the same way with left.
        int dy = 0 - (v2.getTop() - offset.baseHeight);
        WeakHashMap viewMap = ViewTags.viewMap;
        v2.offsetTopAndBottom(dy);
        int dx = 0 - (v2.getLeft() - offset.paddingTop);
        v2.offsetLeftAndRight(dx);
        // Returning true tells CoordinatorLayout that the behavior laid out the child itself.
        return true;
    }

    public void superLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.q(child, layoutDirection);
    }
}
