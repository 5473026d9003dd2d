package app.pelbenor;

import androidx.fragment.app.FragmentManager;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

/**
 * A back-stack listener of the activity: keeps the toolbar in step with the fragment on top.
 */
public final class ActivityIndex implements FragmentManager.OnBackStackChangedListener {
    public final int index;
    public final NativeMainActivity activity;

    public ActivityIndex(NativeMainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        this.activity.updateToolbar();
    }
}
