package com.pelbenor.app.nativeapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A site's icon tile: the loaded icon image when there is one (showImage), otherwise the first
 * letter of the site's title on a coloured square or circle.
 */
public class SiteIconView extends FrameLayout {

    /** Tile colours picked by the title, so one site always gets the same colour. */
    public static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B, 0xFF3949AB, 0xFF6D4C41};

    public final TextView letterView;
    public final ImageView imageView;
    public final GradientDrawable background;
    public boolean showImage;
    public boolean round;
    public int neutralColorRes;

    public SiteIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = new GradientDrawable();
        background.setColor(COLORS[0]);
        setBackground(background);
        setClipToOutline(true);
        letterView = new TextView(context);
        letterView.setGravity(Gravity.CENTER);
        letterView.setTextColor(Color.WHITE);
        letterView.setTypeface(Typeface.DEFAULT_BOLD);
        letterView.setTextSize(18.0f);
        addView(letterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setRound(false);
        updateState();
    }

    /** Shows the title's first letter (upper case) until an image is set; an empty title shows none. */
    public final void setTitle(String title) {
        String text = title == null ? "" : title.trim();
        letterView.setText(text.isEmpty() ? "" : new String(Character.toChars(Character.toUpperCase(text.codePointAt(0)))));
        if (neutralColorRes == 0) {
            background.setColor(COLORS[Math.floorMod(text.hashCode(), COLORS.length)]);
        }
        imageView.setImageDrawable(null);
        showImage = false;
        updateState();
    }

    /** A circle when true, a rounded square otherwise. */
    public final void setRound(boolean round) {
        this.round = round;
        if (round) {
            background.setShape(GradientDrawable.OVAL);
        } else {
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(10.0f * getResources().getDisplayMetrics().density);
        }
        invalidateOutline();
    }

    /** Uses one neutral colour (a colour resource) for the tile instead of the title's colour. */
    public final void setNeutral(int colorRes) {
        neutralColorRes = colorRes;
        background.setColor(getContext().getColor(colorRes));
    }

    /** Shows the image or the letter, as showImage says. */
    public final void updateState() {
        imageView.setVisibility(showImage ? View.VISIBLE : View.GONE);
        letterView.setVisibility(showImage ? View.GONE : View.VISIBLE);
    }
}
