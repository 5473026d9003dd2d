package app.ui.tile;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.ui.SiteIconView;

import validation.AppUtils;

/**
 * One cell of the start page's site rows: the site icon (letter placeholder until the icon loads)
 * in a frame that can take a badge, with the title on one line below it. Compact tiles, used in
 * the five-cell primary row, are a little smaller. The whole tile is one accessibility node
 * announced by its title.
 */
public final class SiteTileView extends LinearLayout {
    public final FrameLayout frame;
    public final SiteIconView icon;
    public final TextView label;

    public SiteTileView(Context context, String title, boolean compactMode) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = AppUtils.dpToPx(context, 4.0f);
        setPadding(0, padding, 0, padding);
        setClickable(true);
        setFocusable(true);

        int iconSize = AppUtils.dpToPx(context, compactMode ? 40.0f : 44.0f);
        frame = new FrameLayout(context);
        icon = new SiteIconView(context, null);
        icon.setTitle(title);
        icon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        frame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        label = AppUtils.textView(context, title, compactMode ? 11.0f : 12.0f, R.color.text_title, false);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        label.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = AppUtils.dpToPx(context, 4.0f);
        addView(label, labelParams);

        setContentDescription(title);
    }
}
