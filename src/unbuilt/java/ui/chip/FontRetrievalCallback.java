/*
 * Reacts to font loading results. Kind 0 targets a Chip; any other kind targets a DrawableRef
 * whose referenced ChipContentDrawable must be remeasured once a font arrives or fails.
 */
package ui.chip;

import app.view.DrawableRef;
import app.view.DrawableTarget;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import validation.AppUtils;

public final class FontRetrievalCallback extends AppUtils {
    public final int kind;
    public final Object target;

    public FontRetrievalCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignore(int code) {
    }

    @Override // validation.AppUtils
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipContentDrawable chipDrawable = chip.k;
                chip.setText(chipDrawable.hasText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A font resolved synchronously is skipped here. Otherwise the ref is marked dirty
                // and, if its target is still present, the target is resized and invalidated.
                if (!fontResolvedSynchronously) {
                    DrawableRef drawableRef = (DrawableRef) this.target;
                    drawableRef.dirty = true;
                    DrawableTarget drawableTarget = (DrawableTarget) drawableRef.reference.get();
                    if (drawableTarget != null) {
                        ChipContentDrawable chipDrawable2 = (ChipContentDrawable) drawableTarget;
                        chipDrawable2.refreshSize();
                        chipDrawable2.invalidateSelf();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // validation.AppUtils
    public final void onFontRetrievalFailed(int reason) {
        switch (this.kind) {
            case 0:
                return;
            default:
                DrawableRef drawableRef = (DrawableRef) this.target;
                drawableRef.dirty = true;
                DrawableTarget drawableTarget = (DrawableTarget) drawableRef.reference.get();
                if (drawableTarget != null) {
                    ChipContentDrawable chipDrawable = (ChipContentDrawable) drawableTarget;
                    chipDrawable.refreshSize();
                    chipDrawable.invalidateSelf();
                    return;
                }
                return;
        }
    }
}
