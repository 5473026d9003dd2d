/*
 * Empty SdkUtils subclass; NodeAction records it as the class tag for action 131072.
 */
package compat.accessibility;

import sdk.helper.SdkUtils;

public abstract class TextSetAction extends SdkUtils {
}
