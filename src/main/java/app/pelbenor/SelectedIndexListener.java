package app.pelbenor;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.function.IntConsumer;

public final class SelectedIndexListener implements IntConsumer {
    public final NativeMainActivity activity;

    public SelectedIndexListener(NativeMainActivity activity) {
        this.activity = activity;
    }

    public final void accept(int value) {
        NativeMainActivity activity = this.activity;
        // Reselecting the current tab does nothing while the back stack is empty. Otherwise the tab
        // is shown again.
        if (activity.selectedTabId == value) {
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                return;
            }
        }

        activity.selectedTabId = value;
        activity.showSelectedTab();
    }
}
