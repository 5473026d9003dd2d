package app.tasks;

import com.pelbenor.app.R;

import android.view.View;
import android.widget.TextView;

import app.browser.AddressBarController;
import app.browser.BookmarkController;
import kotlin.jvm.internal.Intrinsics;


/**
 * Runs one of several small UI updates, selected by {@link #kind}.
 */
public final class UiUpdateRunnable implements Runnable {

    /** Selects which update {@link #run()} performs. */
    public final int kind;
    /** The primary target object for the operation. */
    public final Object target;
    /** Integer argument passed to the selected update. */
    public final int value;

    public UiUpdateRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                PageInfoTask refreshCallback = (PageInfoTask) target;
                BookmarkController bookmarkController =
                        (BookmarkController) refreshCallback.controller;
                boolean isCurrent = BookmarkController.isCurrent(bookmarkController, value);
                AddressBarController addressBarController = bookmarkController.chrome;
                // Updates for a value that is no longer current are ignored.
                if (isCurrent) {
                    bookmarkController.refreshUi();
                    // The status text is shown only while the keyboard
                    // container is visible.
                    if (addressBarController.keyboardContainer.getVisibility() == View.VISIBLE) {
                        String string = bookmarkController.activity.getString(R.string.browser_copied);
                        Intrinsics.checkNotNull(string, "text");
                        TextView statusOverlay = addressBarController.titleView;
                        statusOverlay.setText(string);
                        statusOverlay.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
