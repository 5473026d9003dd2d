package app.pelbenor;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;
import java.util.function.IntConsumer;

public final class SelectedIndexListener implements IntConsumer {
    public final NativeMainActivity activity;

    public SelectedIndexListener(NativeMainActivity activity) {
        this.activity = activity;
    }

    public final void accept(int value) {
        NativeMainActivity activity = this.activity;
        // Reselecting the current tab does nothing while l().d is null or empty. Otherwise the tab
        // is shown again.
        if (activity.selectedTabId == value) {
            ArrayList list = activity.l().d;
            if ((list != null ? list.size() : 0) == 0) {
                return;
            }
        }

        activity.selectedTabId = value;
        activity.showSelectedTab();
    }
}
