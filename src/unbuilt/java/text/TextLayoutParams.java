/*
 * Holds four text layout settings: a paint, a direction heuristic, a line-break strategy and a
 * hyphenation frequency. Instances are built either from those values directly or from platform
 * PrecomputedText.Params. equals and hashCode read the paint's attributes at call time, so two
 * objects with different TextPaint instances still count as equal when size, scale, skew, spacing,
 * feature settings, flags, locales and typeface match. toString prints the same paint attributes
 * plus the three layout values.
 */
package text;

import android.graphics.Paint;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Value object for text layout settings; equality compares paint attributes one by one, not the
 * TextPaint instance.
 */
public final class TextLayoutParams {
    /**
     * Break strategy and hyphenation frequency are stored unchanged, with no range check in this
     * class.
     */
    public final int breakStrategy;
    public final int hyphenationFrequency;
    /**
     * Compared by reference in equals and hashed as an object in hashCode.
     */
    public final TextDirectionHeuristic textDirection;
    /**
     * Kept by reference, so equals and hashCode query it on every call. Changing this paint later
     * changes both results, which matters if the object is already a hash map key.
     */
    public final TextPaint textPaint;

    /**
     * Stores all four arguments as given. On API 29 and up, it also passes them through a platform
     * Params builder before storing them.
     */
    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirectionHeuristic, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= 29) {
            TextParamsCompat.buildParams(TextParamsCompat.newParamsBuilder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDirectionHeuristic));
        }
        this.textPaint = textPaint;
        this.textDirection = textDirectionHeuristic;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    /**
     * Copies every field from existing platform PrecomputedText parameters.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof TextLayoutParams) {
            TextLayoutParams textLayoutParams = (TextLayoutParams) object;
            // Cheap numeric fields are compared first so a mismatch returns early.
            if (this.breakStrategy != textLayoutParams.breakStrategy || this.hyphenationFrequency != textLayoutParams.hyphenationFrequency || this.textPaint.getTextSize() != textLayoutParams.textPaint.getTextSize() || this.textPaint.getTextScaleX() != textLayoutParams.textPaint.getTextScaleX() || this.textPaint.getTextSkewX() != textLayoutParams.textPaint.getTextSkewX()) {
                return false;
            }
            // TextUtils.equals treats two null feature-setting strings as equal, and also compares
            // non-null strings by content.
            if (this.textPaint.getLetterSpacing() != textLayoutParams.textPaint.getLetterSpacing() || !TextUtils.equals(this.textPaint.getFontFeatureSettings(), textLayoutParams.textPaint.getFontFeatureSettings()) || this.textPaint.getFlags() != textLayoutParams.textPaint.getFlags() || this.textPaint.isElegantTextHeight() != textLayoutParams.textPaint.isElegantTextHeight()) {
                return false;
            }
            // Locale lists are compared by value.
            if (!this.textPaint.getTextLocales().equals(textLayoutParams.textPaint.getTextLocales())) {
                return false;
            }
            // Typefaces are equal only if both are null or equal by equals().
            if (!(this.textPaint.getTypeface() == null ? textLayoutParams.textPaint.getTypeface() == null : this.textPaint.getTypeface().equals(textLayoutParams.textPaint.getTypeface()))) {
                return false;
            }
            // Direction heuristics are compared by reference, so two separate but equivalent
            // heuristic objects make the params unequal.
            if (this.textDirection == textLayoutParams.textDirection) {
                return true;
            }
            return false;
        }
        // Null, or any object that is not a TextLayoutParams, is unequal.
        return false;
    }

    public final int hashCode() {
        Paint paint = this.textPaint;
        // Hashes the paint attributes, the direction and both integers. Font feature settings are
        // left out, which keeps the contract, because equal objects still agree on every field
        // that is hashed. Objects.hash starts at 1 and folds in each element as 31 times the
        // running value plus that element's hash.
        return Objects.hash(new Object[]{Float.valueOf(paint.getTextSize()), Float.valueOf(paint.getTextScaleX()), Float.valueOf(paint.getTextSkewX()), Float.valueOf(paint.getLetterSpacing()), Integer.valueOf(paint.getFlags()), paint.getTextLocales(), paint.getTypeface(), Boolean.valueOf(paint.isElegantTextHeight()), this.textDirection, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency)});
    }

    public final String toString() {
        // Builds a brace-wrapped, comma-separated list such as {textSize=14.0, textScaleX=1.0,
        // textSkewX=0.0, ...}. Each label and value pair is built in its own short-lived builder
        // and then appended.
        StringBuilder stringBuilder = new StringBuilder("{");
        StringBuilder stringBuilder2 = new StringBuilder("textSize=");
        stringBuilder2.append(this.textPaint.getTextSize());
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", textScaleX=");
        stringBuilder2.append(this.textPaint.getTextScaleX());
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", textSkewX=");
        stringBuilder2.append(this.textPaint.getTextSkewX());
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", letterSpacing=");
        stringBuilder2.append(this.textPaint.getLetterSpacing());
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", elegantTextHeight=");
        stringBuilder2.append(this.textPaint.isElegantTextHeight());
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", textLocale=");
        stringBuilder2.append(this.textPaint.getTextLocales());
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", typeface=");
        stringBuilder2.append(this.textPaint.getTypeface());
        stringBuilder.append(stringBuilder2.toString());
        // Paint.getFontVariationSettings exists only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            stringBuilder2 = new StringBuilder(", variationSettings=");
            stringBuilder2.append(this.textPaint.getFontVariationSettings());
            stringBuilder.append(stringBuilder2.toString());
        }
        // The direction is printed through its own toString. The two integers then follow as raw
        // numbers, and the closing brace comes last.
        StringBuilder stringBuilder3 = new StringBuilder(", textDir=");
        stringBuilder3.append(this.textDirection);
        stringBuilder.append(stringBuilder3.toString());
        stringBuilder2 = new StringBuilder(", breakStrategy=");
        stringBuilder2.append(this.breakStrategy);
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder2 = new StringBuilder(", hyphenationFrequency=");
        stringBuilder2.append(this.hyphenationFrequency);
        stringBuilder.append(stringBuilder2.toString());
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
