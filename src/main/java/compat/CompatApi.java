/*
 * Auto-sizes TextView text uniformly from 10sp to 14sp in 1sp steps.
 */
package compat;

import android.widget.TextView;

public abstract class CompatApi {
    public static void enableAutoSize(TextView textView) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, 2);
    }
}
