/*
 * A CompatCheckBox that can tint its button from three theme colors resolved through AppUtils.
 * setUseMaterialThemeColors installs or clears that tint. The list is built on first use and kept
 * in materialTintList. onAttachedToWindow re-applies it when the flag is on but no tint is set.
 */
package checkbox;

import validation.AppUtils;

import widget.CompatCheckBox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

public final class MaterialCheckBox extends CompatCheckBox {

    /**
     * ColorStateList checks these rows in order and uses the first match. Each row's index must
     * therefore line up with the same index in stateColors.
     */
    public static final int[][] TINT_STATES = {
        new int[] {16842910, 16842912},
        new int[] {16842910, -16842912},
        new int[] {-16842910, 16842912},
        new int[] {-16842910, -16842912}
    };

    public boolean useMaterialThemeColors;
    /**
     * Once filled it is never reset, so later calls reuse the same list.
     */
    public ColorStateList materialTintList;

    /** Builds the theme-based tint list once and caches it. */
    private ColorStateList getMaterialThemeColorsTintList() {
        ColorStateList existing = this.materialTintList;
        if (existing == null) {
            int[] stateColors = new int[4];
            int controlColor = AppUtils.resolveThemeColor(this, 2130968802);
            int activatedColor = AppUtils.resolveThemeColor(this, 2130968821);
            int disabledColor = AppUtils.resolveThemeColor(this, 2130968844);

            // Index 0 uses controlColor at alpha 1.0f. Index 1 uses activatedColor at 0.54f, and
            // indices 2 and 3 use it at 0.38f, each passed with disabledColor first.
            stateColors[0] = AppUtils.blendColorWithAlpha(disabledColor, controlColor, 1.0f);
            stateColors[1] = AppUtils.blendColorWithAlpha(disabledColor, activatedColor, 0.54f);
            stateColors[2] = AppUtils.blendColorWithAlpha(disabledColor, activatedColor, 0.38f);
            stateColors[3] = AppUtils.blendColorWithAlpha(disabledColor, activatedColor, 0.38f);
            existing = new ColorStateList(TINT_STATES, stateColors);
            this.materialTintList = existing;
        }
        return existing;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing happens when a button tint list already exists, so a tint set elsewhere is kept.
        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off removes any button tint, including one set from elsewhere.
            setButtonTintList(null);
        }
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
