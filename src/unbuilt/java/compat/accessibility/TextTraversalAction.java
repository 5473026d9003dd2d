/*
 * Empty SdkUtils subclass; NodeAction records it as the class tag for actions 256 and 512.
 */
package compat.accessibility;

import sdk.helper.SdkUtils;

public abstract class TextTraversalAction extends SdkUtils {
}
