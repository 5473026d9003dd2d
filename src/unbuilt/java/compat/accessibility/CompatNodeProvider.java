/*
 * Adapts the platform AccessibilityNodeProvider to a MultiTypeAdapter. Each lookup or action is
 * forwarded to the delegate, and the NodeInfoCompat wrappers it returns are unwrapped to their
 * platform node, with a null wrapper giving null.
 */
package compat.accessibility;

import app.pelbenor.MultiTypeAdapter;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public class CompatNodeProvider extends AccessibilityNodeProvider {
    public final MultiTypeAdapter delegate;

    public CompatNodeProvider(MultiTypeAdapter compat) {
        this.delegate = compat;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        NodeInfoCompat wrapper = this.delegate.resolveEntry(virtualViewId);
        if (wrapper == null) {
            return null;
        }
        return wrapper.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String searchText, int virtualViewId) {
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focusType) {
        NodeInfoCompat wrapper = this.delegate.resolveFallbackEntry(focusType);
        if (wrapper == null) {
            return null;
        }
        return wrapper.info;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle args) {
        // The delegate's boolean result is passed straight back as whether the action was handled.
        return this.delegate.handleActivityResult(virtualViewId, action, args);
    }
}
