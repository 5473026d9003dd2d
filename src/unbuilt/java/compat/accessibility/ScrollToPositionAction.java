/*
 * Empty SdkUtils subclass; NodeAction records it as the scroll-to-position action's class tag.
 */
package compat.accessibility;

import sdk.helper.SdkUtils;

public abstract class ScrollToPositionAction extends SdkUtils {
}
