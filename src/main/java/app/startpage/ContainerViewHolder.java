package app.startpage;

import android.widget.FrameLayout;

import k0.J_2;
import k0.Y_2;

/**
 * The frame given to the superclass is also kept as container, which the adapter empties and
 * refills on every bind.
 */
public final class ContainerViewHolder extends Y_2 {
    public final FrameLayout container;

    public ContainerViewHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
        frameLayout.setLayoutParams(new J_2(-1, -2));
    }
}
