package compat.accessibility;

import sdk.helper.SdkUtils;

/**
 * Empty SdkUtils subclass; NodeAction records it as the move-window action's class tag.
 */
public abstract class WindowMoveAction extends SdkUtils {
}
