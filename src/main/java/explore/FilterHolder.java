package explore;

import android.widget.FrameLayout;

import k0.J_2;
import k0.Y_2;

public final class FilterHolder extends Y_2 {
    public final FrameLayout container;

    public FilterHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
        // The same FrameLayout passed to super is kept as container.
        frameLayout.setLayoutParams(new J_2(-1, -2));
    }
}
