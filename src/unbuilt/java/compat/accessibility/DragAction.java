/*
 * Empty SdkUtils subclass; NodeAction records it as the class tag for action 2097152.
 */
package compat.accessibility;

import sdk.helper.SdkUtils;

public abstract class DragAction extends SdkUtils {
}
