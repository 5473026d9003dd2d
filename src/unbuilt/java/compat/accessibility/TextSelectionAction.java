/*
 * Empty SdkUtils subclass; NodeAction records it as the class tag for actions 1024 and 2048.
 */
package compat.accessibility;

import sdk.helper.SdkUtils;

public abstract class TextSelectionAction extends SdkUtils {
}
