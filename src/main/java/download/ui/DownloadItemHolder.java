/*
 * Builds one download list row entirely in code and keeps handles to the parts that change. The
 * row is a horizontal LinearLayout. It holds a square rounded tile with a fixed download icon,
 * then a column that takes the remaining width. That column stacks a title, a subtitle and a thin
 * horizontal progress bar. Sizes go through the fragment's dp helper, so the fragment must be
 * attached when a holder is made. The title, subtitle and progress bar are public final fields so
 * whoever binds the row can fill them.
 */
package download.ui;

import com.pelbenor.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import validation.AppUtils;

public final class DownloadItemHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ProgressBar progressBar;

    public DownloadItemHolder(DownloadListFragment downloadListFragment) {
        this(downloadListFragment, new LinearLayout(downloadListFragment.requireContext()));
    }

    // The row layout is created first so it can be handed to the holder and then filled in
    private DownloadItemHolder(DownloadListFragment downloadListFragment, LinearLayout linearLayout) {
        super(linearLayout);
        Context context = downloadListFragment.requireContext();
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding of 8 dp top and bottom, plus a 72 dp minimum height, keeps short rows from
        // collapsing around a single line of text.
        linearLayout.setPadding(0, downloadListFragment.dp(8), 0, downloadListFragment.dp(8));
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setMinimumHeight(downloadListFragment.dp(72));
        int dp = downloadListFragment.dp(AppUtils.dimenOf(context, R.dimen.list_icon_size));
        FrameLayout frameLayout = new FrameLayout(context);
        // The corner radius is a quarter of the tile side, so a 48 px tile gets 12 px corners.
        frameLayout.setBackground(AppUtils.roundedBackground(context, R.color.chip_background, dp * 0.25f));
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(dp, dp));
        // The 22 dp icon sits in the middle of the tile.
        frameLayout.addView(AppUtils.iconView(context, R.drawable.ic_downloads, 22), new FrameLayout.LayoutParams(downloadListFragment.dp(22), downloadListFragment.dp(22), Gravity.CENTER));
        ViewGroup verticalLayout = AppUtils.verticalLayout(context);
        // Zero width with weight 1 makes the text column fill whatever width the tile leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.leftMargin = downloadListFragment.dp(12);
        linearLayout.addView(verticalLayout, layoutParams);
        this.titleView = AppUtils.textView(context, "", 16.0f, R.color.text_title, false);
        this.titleView.setMaxLines(2);
        // End ellipsis marks a long title that does not fit in two lines.
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        verticalLayout.addView(this.titleView);
        this.subtitleView = AppUtils.textView(context, "", 13.0f, R.color.text_muted, false);
        this.subtitleView.setPadding(0, downloadListFragment.dp(3), 0, 0);
        verticalLayout.addView(this.subtitleView);
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Progress runs from 0 to 1000, so half done is 500 and the bar moves in steps of a tenth
        // of a percent.
        this.progressBar.setMax(1000);
        this.progressBar.setProgressTintList(context.getColorStateList(R.color.accent_text));
        // Tinting the indeterminate drawable as well keeps the accent colour when the bar has no
        // known progress.
        this.progressBar.setIndeterminateTintList(context.getColorStateList(R.color.accent_text));
        verticalLayout.addView(this.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, downloadListFragment.dp(6)));
        linearLayout.setFocusable(true);
    }
}
