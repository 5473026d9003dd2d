/*
 * View holder that keeps its FrameLayout item view as container and makes it span the list's
 * width, with a height that wraps its content.
 */
package explore;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class FilterHolder extends RecyclerView.ViewHolder {
    public final FrameLayout container;

    public FilterHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
        frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
