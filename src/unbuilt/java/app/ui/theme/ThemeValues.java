/*
 * Reads theme values for a Context once: a compact flag and three padding sizes through AppUtils
 * attribute lookups, plus the display density. All fields are final, so a theme or density change
 * needs a new instance.
 */
package app.ui.theme;

import android.content.Context;

import validation.AppUtils;

public final class ThemeValues {

    public final boolean isCompact;
    public final int paddingSmall;
    public final int paddingMedium;
    public final int paddingLarge;
    public final float density;

    // constructor
    public ThemeValues(Context context) {

        boolean compactMode =
                AppUtils.getBooleanAttr(context, 2130968968, false);

        int small =
                AppUtils.getIntAttr(context, 2130968967, 0);

        int medium =
                AppUtils.getIntAttr(context, 2130968966, 0);

        int large =
                AppUtils.getIntAttr(context, 2130968844, 0);

        // Density is pixels per dp, so at 2.0 a 10 dp span covers 20 px.
        float density =
                context.getResources()
                        .getDisplayMetrics()
                        .density;

        this.isCompact = compactMode;
        this.paddingSmall = small;
        this.paddingMedium = medium;
        this.paddingLarge = large;
        this.density = density;
    }

    /**
     * 4.2 + 0.9 is 5.1, which Math.round turns into 5.
     */
    public static final int defaultColumns =
            (int) Math.round(4.2 + 0.9);


}
