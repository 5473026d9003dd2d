/*
 * Accessibility delegate that makes any host view announce itself to accessibility services as a
 * Button.
 */
package app.login;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityNodeInfo(
            View host, AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, accessibilityNodeInfo);
        // This runs after super, so the default node info is kept and only the class name is
        // replaced.
        accessibilityNodeInfo.setClassName(Button.class.getName());
    }
}
