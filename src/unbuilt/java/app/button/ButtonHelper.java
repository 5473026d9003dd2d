/*
 * Builds and updates a MaterialButton's background as a RippleDrawable. Its content layer is an
 * InsetDrawable around a two-layer stack, with a transparent surface-stroke shape below the tinted
 * main shape, and its mask is a white shape. updateDrawable rebuilds that whole tree from the
 * stored shape, tint, stroke, inset, ripple and elevation fields. setShapeAppearance and
 * updateStrokeColors instead change the existing layers in place, finding them through the
 * getters. updatePadding changes the top and bottom insets and shifts the button's padding by the
 * difference.
 */
package app.button;

import J.K_2;

import U1.g_2;
import U1.k_2;
import U1.v_2;

import S1.a_2;

import validation.AppUtils;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

public final class ButtonHelper {

    public final MaterialButton button;
    public k_2 shapeAppearance;
    public int cornerRadius;
    public int insetBottom;
    public int insetTop;
    public int insetRight;
    public int insetLeft;
    public int strokeWidth;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    /**
     * When true, the surface layer's stroke takes a theme colour; when false, that stroke is
     * transparent (0).
     */
    public boolean useThemeStroke = false;
    /**
     * While set, updatePadding records the new insets without rebuilding the background.
     */
    public boolean updatedInternally = false;
    public int elevation;
    public boolean checkable;
    public boolean pressed2 = false;
    /**
     * Tinted -1 (opaque white) so the ripple is clipped to the button's shape.
     */
    public g_2 rippleMask;
    public boolean enabledStroke = true;
    /**
     * Null until updateDrawable first runs; while it is null, every layer getter returns null.
     */
    public RippleDrawable rippleDrawable;

    public ButtonHelper(MaterialButton button, k_2 shapeModel) {
        this.button = button;
        this.shapeAppearance = shapeModel;
    }

    /**
     * Returns layer 2 when the ripple has three or more layers, layer 1 when it has two, and null
     * otherwise. With the content-plus-mask ripple built here, layer 1 is the mask.
     */
    public final v_2 getForegroundShape() {
        return (this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 1 ? (this.rippleDrawable.getNumberOfLayers() > 2 ? (v_2) this.rippleDrawable.getDrawable(2) : (v_2) this.rippleDrawable.getDrawable(1)) : null);
    }

    public final g_2 getMaterialShape(boolean isMock) {
        // Unwraps layer 0, the InsetDrawable, to its LayerDrawable and picks index 1 (the main
        // tinted shape), or index 0 (the surface-stroke shape) when isMock is true.
        return (this.rippleDrawable != null && this.rippleDrawable.getNumberOfLayers() > 0 ? (g_2) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!isMock ? 1 : 0) : null);
    }

    public final void setShapeAppearance(k_2 shapeModel) {
        this.shapeAppearance = shapeModel;
        // Each layer is looked up again, so nothing is touched before the first build, while the
        // stored model still feeds the next rebuild.
        if (getMaterialShape(false) != null) {
            getMaterialShape(false).setShapeAppearanceModel(shapeModel);
        }

        if (getMaterialShape(true) != null) {
            getMaterialShape(true).setShapeAppearanceModel(shapeModel);
        }

        if (getForegroundShape() != null) {
            getForegroundShape().setShapeAppearanceModel(shapeModel);
        }

    }

    /**
     * Example: changing insets from 6/6 to 10/4 moves the top padding by +4 and the bottom padding
     * by -2, so content keeps its place inside the inset background.
     */
    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        // Reading the field makes sure the view helper class is initialised
        WeakHashMap viewTags = K_2.a;
        View view = this.button;
        // Padding is captured before any rebuild so the inset delta is applied to the button's
        // existing padding.
        int paddingStart = view.getPaddingStart();
        int paddingTop = view.getPaddingTop();
        int paddingEnd = view.getPaddingEnd();
        int paddingBottom = view.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        if(!this.updatedInternally) {
            this.updateDrawable();
        }

        view.setPaddingRelative(paddingStart, paddingTop + newInsetTop - oldInsetTop, paddingEnd, paddingBottom + newInsetBottom - oldInsetBottom);
    }

    /**
     * Creates fresh drawables on each call and replaces the button's background, so anything set
     * only on the old layers is lost unless it is also kept in the fields.
     */
    public final void updateDrawable() {
        g_2 shapeDrawable = new g_2(this.shapeAppearance);
        shapeDrawable.h(this.button.getContext());
        shapeDrawable.setTintList(this.backgroundTint);
        if(this.tintMode != null) {
            shapeDrawable.setTintMode(this.tintMode);
        }

        // Apply the stroke width and colour to the drawable state
        float width = (float)this.strokeWidth;
        ColorStateList color = this.strokeColor;
        // The stroke width is written straight into the drawable's state, so invalidateSelf is
        // needed for it to redraw.
        shapeDrawable.g.j = width;
        shapeDrawable.invalidateSelf();
        U1.f state = shapeDrawable.g;
        // The colour is compared by reference, and onStateChange runs only when a different
        // ColorStateList object is set, resolving it against the current drawable state.
        if(state.d != color) {
            state.d = color;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }

        g_2 shapeDrawable2 = new g_2(this.shapeAppearance);
        // A transparent fill means this lower layer draws only its stroke beneath the main shape.
        shapeDrawable2.setTint(0);
        float surfaceWidth = (float)this.strokeWidth;
        int surfaceColor;
        if(this.useThemeStroke) {
            surfaceColor = AppUtils.getThemeColor(this.button, 2130968844);
        } else {
            surfaceColor = 0;
        }

        shapeDrawable2.g.j = surfaceWidth;
        shapeDrawable2.invalidateSelf();
        ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
        U1.f surfaceState = shapeDrawable2.g;
        if(surfaceState.d != surfaceColors) {
            surfaceState.d = surfaceColors;
            shapeDrawable2.onStateChange(shapeDrawable2.getState());
        }

        this.rippleMask = new g_2(this.shapeAppearance);
        this.rippleMask.setTint(-1);
        // Only the content is wrapped by the InsetDrawable, so the insets shrink the two shape
        // layers but not the mask.
        this.rippleDrawable = new RippleDrawable(a_2.a(this.rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]{shapeDrawable2, shapeDrawable}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.rippleMask);
        this.button.setInternalBackground(this.rippleDrawable);
        // Elevation and the button's current drawable state go only to the main shape, which is
        // looked up again through the new ripple.
        shapeDrawable = this.getMaterialShape(false);
        if(shapeDrawable != null) {
            shapeDrawable.i(this.elevation);
            shapeDrawable.setState(this.button.getDrawableState());
        }

    }

    /**
     * Pushes the current stroke width and colour to the main shape, and the same width with the
     * theme or transparent colour to the surface shape. It does nothing before the first build,
     * and the surface shape is updated only when the main shape exists.
     */
    public final void updateStrokeColors() {
        g_2 materialShape = this.getMaterialShape(false);
        g_2 surfaceShape = this.getMaterialShape(true);
        if(materialShape != null) {
            float width = (float)this.strokeWidth;
            ColorStateList color = this.strokeColor;
            materialShape.g.j = width;
            materialShape.invalidateSelf();
            U1.f state = materialShape.g;
            if(state.d != color) {
                state.d = color;
                materialShape.onStateChange(materialShape.getState());
            }

            if(surfaceShape != null) {
                float surfaceWidth = (float)this.strokeWidth;
                int surfaceColor;
                if(this.useThemeStroke) {
                    surfaceColor = AppUtils.getThemeColor(this.button, 2130968844);
                } else {
                    surfaceColor = 0;
                }

                surfaceShape.g.j = surfaceWidth;
                surfaceShape.invalidateSelf();
                ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
                U1.f surfaceState = surfaceShape.g;
                if(surfaceState.d != surfaceColors) {
                    surfaceState.d = surfaceColors;
                    surfaceShape.onStateChange(surfaceShape.getState());
                }
            }
        }

    }
}
