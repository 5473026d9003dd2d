/*
 * Applies the outcome of a bookmark request to the BookmarkController held as the ResultCallback's
 * owner. The Runnable does nothing unless its requestId is still current. Mode 0 clears loading,
 * refreshes the button and shows a saved or failed message in the address bar's title view. Any
 * other mode clears loading and then, on error, drops the title; on success it asks for page info
 * again.
 */
package app.browser;

import com.pelbenor.app.R;

import android.view.View;
import android.widget.TextView;

import app.callbacks.ResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkStateUpdater implements Runnable {
    public final int mode;
    public final ResultCallback callback;
    public final int requestId;
    public final boolean showError;

    public BookmarkStateUpdater(ResultCallback resultCallback, int requestId, boolean showError, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
        this.requestId = requestId;
        this.showError = showError;
    }

    @Override
    public final void run() {
        int messageRes;
        switch (this.mode) {
            case 0:
                BookmarkController bookmarkController = (BookmarkController) this.callback.owner;
                int currentRequest = this.requestId;
                // A stale result (an older requestId, or an activity that is destroyed or
                // finishing) leaves loading and the UI untouched.
                if (BookmarkController.isCurrent(bookmarkController, currentRequest)) {
                    bookmarkController.loading = false;
                    bookmarkController.refreshUi();
                    AddressBarController addressBarController = bookmarkController.chrome;
                    // showError selects the failure text; otherwise the saved text is shown.
                    if (this.showError) {
                        messageRes = R.string.bookmark_failed;
                    } else {
                        messageRes = R.string.bookmark_saved;
                    }
                    String string = bookmarkController.activity.getString(messageRes);
                    addressBarController.getClass();
                    Intrinsics.checkNotNullParameter(string, "text");
                    TextView textView = addressBarController.titleView;
                    textView.setText(string);
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                BookmarkController bookmarkController2 = (BookmarkController) this.callback.owner;
                int currentRequest2 = this.requestId;
                if (BookmarkController.isCurrent(bookmarkController2, currentRequest2)) {
                    bookmarkController2.loading = false;
                    // On error the title is set to null, so refreshUi reports the page as not
                    // bookmarked. On success fetchPageInfo reloads the state. That call works only
                    // because loading was cleared just above, since fetchPageInfo returns early
                    // while loading.
                    if (this.showError) {
                        bookmarkController2.title = null;
                        bookmarkController2.refreshUi();
                        return;
                    }
                    bookmarkController2.fetchPageInfo();
                    return;
                }
                return;
        }
    }
}
