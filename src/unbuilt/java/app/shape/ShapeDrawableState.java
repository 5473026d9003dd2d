/*
 * The shared state behind a ShapeDrawable: colors, tint, padding, scale, alpha, shadow offsets,
 * layer, shape type, paint style, shape model, appearance and elevation. newDrawable builds a
 * drawable from this state and sets its mutated flag. The copy constructor makes an independent
 * state from an existing one. It shares object references, except padding, which gets its own
 * Rect.
 */
package app.shape;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import appearance.ShapeAppearance;

public class ShapeDrawableState extends Drawable.ConstantState {
    public ColorStateList fillColor;
    public ColorStateList strokeColor;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public Rect padding;
    public float scaleX;
    public float scaleY;
    public int alpha;
    public float shadowX;
    public float shadowY;
    public int layer;
    public int shapeType;
    public Paint.Style paintStyle;
    public ShapeModel shapeModel;
    public ShapeAppearance shapeAppearance;
    public float elevation;

    /**
     * Defaults are: tint mode SRC_IN, scale 1, alpha 255 (fully opaque) and paint style
     * FILL_AND_STROKE. Elevation stays at the Java default of 0.
     */
    public ShapeDrawableState(ShapeModel shapeModel) {
        this.fillColor = null;
        this.strokeColor = null;
        this.tintList = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.shadowX = 0.0f;
        this.shadowY = 0.0f;
        this.layer = 0;
        this.shapeType = 0;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeModel = shapeModel;
        this.shapeAppearance = null;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public Drawable newDrawable() {
        // The new drawable is built on this exact state object, not on a copy of it.
        ShapeDrawable shapeDrawable = new ShapeDrawable(this);
        shapeDrawable.mutated = true;
        return shapeDrawable;
    }

    /**
     * Sets defaults first and then overwrites each field from the source. Color lists, tint mode,
     * shape model and appearance are shared by reference with the source.
     */
    public ShapeDrawableState(ShapeDrawableState shapeDrawableState) {
        this.fillColor = null;
        this.strokeColor = null;
        this.tintList = null;
        this.tintMode = PorterDuff.Mode.SRC_IN;
        this.padding = null;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.alpha = 255;
        this.shadowX = 0.0f;
        this.shadowY = 0.0f;
        this.layer = 0;
        this.shapeType = 0;
        this.paintStyle = Paint.Style.FILL_AND_STROKE;
        this.shapeModel = shapeDrawableState.shapeModel;
        this.shapeAppearance = shapeDrawableState.shapeAppearance;
        this.elevation = shapeDrawableState.elevation;
        this.fillColor = shapeDrawableState.fillColor;
        this.strokeColor = shapeDrawableState.strokeColor;
        this.tintMode = shapeDrawableState.tintMode;
        this.tintList = shapeDrawableState.tintList;
        this.alpha = shapeDrawableState.alpha;
        this.scaleX = shapeDrawableState.scaleX;
        this.shapeType = shapeDrawableState.shapeType;
        this.scaleY = shapeDrawableState.scaleY;
        this.shadowX = shapeDrawableState.shadowX;
        this.shadowY = shapeDrawableState.shadowY;
        this.layer = shapeDrawableState.layer;
        this.paintStyle = shapeDrawableState.paintStyle;
        // Padding is copied into a new Rect so that changing one state's padding does not change
        // the other's. A null padding stays null.
        if (shapeDrawableState.padding != null) {
            this.padding = new Rect(shapeDrawableState.padding);
        }
    }
}
