/*
 * Binds SiteEntry items to rows inflated from item_site_row and held in SiteViewHolder. Each row
 * shows the title, or the URL when the title is blank, above the URL. Each row also gets a click
 * listener and a long-click listener that both carry the adapter and the entry. openListener is
 * fixed at construction, while removeListener is assigned afterwards by the caller if at all.
 */
package app.history;

import com.pelbenor.app.R;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.list.LongClick;

import app.login.LoginActionClickListener;

import app.data.SiteEntry;

import java.util.ArrayList;

public final class SiteAdapter extends RecyclerView.Adapter {

    /**
     * Null unless the fragment sets it after construction.
     */
    public ItemConsumer removeListener;

    /**
     * Raw list read back as SiteEntry at bind time. Any other element type fails the cast in
     * onBindViewHolder.
     */
    public final ArrayList items;
    public final ItemConsumer openListener;
    public SiteAdapter(ItemConsumer itemConsumerObj) {
        items = new ArrayList();
        openListener = itemConsumerObj;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final SiteEntry siteEntry = (SiteEntry) items.get(i);
        String title = siteEntry.title;
        String substring = title;


        // An entry without a title is shown by its address
        if (title.trim().isEmpty()) substring = siteEntry.url;

        SiteViewHolder siteViewHolder = (SiteViewHolder) viewHolder;

        siteViewHolder.title.setText(substring);
        siteViewHolder.subtitle.setText(siteEntry.url);
        siteViewHolder.icon.setTitle(substring);

        // For example, a title of "  " with URL "a.com" gives row text, icon title and description
        // "a.com, a.com".
        siteViewHolder.itemView.setContentDescription(substring + ", " + siteEntry.url);
        siteViewHolder.itemView.setOnClickListener(new LoginActionClickListener(this, 7, siteEntry));
        siteViewHolder.itemView.setOnLongClickListener(new LongClick(this, siteEntry, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself.
        SiteViewHolder holder = new SiteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_site_row, viewGroup, false));

        return holder;
    }
}
