/*
 * A CompatNodeProvider that also overrides the platform's extra-data hook with an empty method.
 * Node lookups, focus and actions still go through the delegate.
 */
package compat.accessibility;

import app.pelbenor.MultiTypeAdapter;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ExtraDataNodeProvider extends CompatNodeProvider {
    public ExtraDataNodeProvider(MultiTypeAdapter compat) {
        super(compat);
    }

    // No extra data is added to the node.
    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo platformInfo, String extraKey, Bundle selfArgs) {
    }
}
