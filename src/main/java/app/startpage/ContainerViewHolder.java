/*
 * Wraps a bare FrameLayout as a RecyclerView row holder, sized full-width and as tall as its
 * content, so SiteListAdapter can put a newly built row into it on each bind.
 */
package app.startpage;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class ContainerViewHolder extends RecyclerView.ViewHolder {
    public final FrameLayout container;

    public ContainerViewHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
        frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
