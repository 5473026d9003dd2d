package app.pelbenor;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

/**
 * Pairs an activity with an index and has no behaviour of its own.
 */
public final class ActivityIndex {
    public final int index;
    public final NativeMainActivity activity;

    public ActivityIndex(NativeMainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
}
