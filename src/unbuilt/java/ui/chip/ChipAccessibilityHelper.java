/*
 * Exposes a Chip to accessibility as virtual views numbered 0 and 1. It reports which ids are
 * visible and fills in each node's description, bounds and actions when the platform asks.
 */
package ui.chip;

import compat.accessibility.NodeAction;
import compat.accessibility.NodeInfoCompat;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import widget.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override // widget.VirtualViewHelper
    public final void getVisibleVirtualViews(ArrayList virtualViewIds) {
        virtualViewIds.add(0);
        if (this.chip.c()) {
            ChipContentDrawable chipDrawable = this.chip.k;
            if (chipDrawable != null && chipDrawable.closeIconVisible && this.chip.n != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override // widget.VirtualViewHelper
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoCompat info) {
        AccessibilityNodeInfo nodeInfo = info.info;
        CharSequence text = "";
        // Id 1 gets a clickable node whose enabled state follows the chip. Every other id falls
        // through to an empty description and Chip.C bounds.
        if (virtualViewId == 1) {
            Chip chip2 = this.chip;
            CharSequence closeIconContentDescription = chip2.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                nodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence contentDescription = chip2.getText();
                Context context = chip2.getContext();
                int i = 2131886271;
                Object[] objArr = new Object[1];
                if (!TextUtils.isEmpty(contentDescription)) {
                    text = contentDescription;
                }
                objArr[0] = text;
                // Without a close-icon description, the chip text fills the format resource, or an
                // empty string when the text is empty. trim then removes edge whitespace, such as
                // whitespace left by an empty argument.
                nodeInfo.setContentDescription(context.getString(i, objArr).trim());
            }
            nodeInfo.setBoundsInParent(Chip.a(chip2));
            info.addAction(NodeAction.ACTION_CLICK);
            nodeInfo.setEnabled(chip2.isEnabled());
            return;
        }
        nodeInfo.setContentDescription(text);
        nodeInfo.setBoundsInParent(Chip.C);
    }
}
