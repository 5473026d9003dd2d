/*
 * Empty SdkUtils subclass; NodeAction records it as the set-progress action's class tag.
 */
package compat.accessibility;

import sdk.helper.SdkUtils;

public abstract class ProgressAction extends SdkUtils {
}
