/*
 * Caches the title, subtitle and icon views of one site row. They are looked up once by id when
 * the holder is created, so binding never searches the row again.
 */
package app.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.ui.SiteIconView;

public final class SiteViewHolder extends RecyclerView.ViewHolder {

    public final TextView subtitle;
    public final SiteIconView icon;

    public final TextView title;

    public SiteViewHolder(View view) {
        super(view);

        title = view.findViewById(R.id.site_row_title);
        subtitle = view.findViewById(R.id.site_row_subtitle);
        icon = view.findViewById(R.id.site_row_icon);
    }
}
