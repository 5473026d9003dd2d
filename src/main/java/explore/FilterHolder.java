package explore;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class FilterHolder extends RecyclerView.ViewHolder {
    public final FrameLayout container;

    public FilterHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
        // The same FrameLayout passed to super is kept as container.
        frameLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }
}
