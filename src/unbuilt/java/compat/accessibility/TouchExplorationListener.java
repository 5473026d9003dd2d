/*
 * Listens for touch-exploration changes and hides a TextInputHolder's container from accessibility
 * while exploration is on. It does this only when the holder's text view takes no input.
 */
package compat.accessibility;

import compat.view.ViewTags;

import input.TextInputHolder;

import app.pelbenor.MultiCallback;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final MultiCallback holder;

    public TouchExplorationListener(MultiCallback holder) {
        this.holder = holder;
    }

    /**
     * Equality and hashing follow the holder, so two listeners built over the same holder match in
     * equality-based collections.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }
        return this.holder.equals(((TouchExplorationListener) obj).holder);
    }

    @Override
    public final int hashCode() {
        return this.holder.hashCode();
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        TextInputHolder self = (TextInputHolder) this.holder.target;
        TextView textView = self.textView;
        // Input type 0 is TYPE_NULL, so editable views are left alone. A null text view is
        // skipped.
        if (textView != null && textView.getInputType() == 0) {
            View view = self.container;
            int i = 1;
            // Mode 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, used while exploring; mode 1, YES, is used
            // otherwise.
            if (enabled) {
                i = 2;
            }
            int mode = i;
            WeakHashMap weakHashMap = ViewTags.tags;
            view.setImportantForAccessibility(mode);
        }
    }
}
