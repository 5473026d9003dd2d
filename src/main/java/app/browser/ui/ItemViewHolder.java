/*
 * Holds the title text, subtitle text and action button of one list row, so an adapter can bind
 * data without looking the views up again; the row's LinearLayout becomes the holder's itemView.
 */
package app.browser.ui;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder
        extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageButton actionButton;


    public ItemViewHolder(
            LinearLayout rootLayout,
            TextView titleView,
            TextView subtitleView,
            ImageButton actionButton) {


        super(rootLayout);

        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionButton = actionButton;
    }
}
