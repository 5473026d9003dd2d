/*
 * Keeps the bookmark state of the page on the browser screen and pushes it into the address bar.
 * fetchPageInfo raises requestCount and submits a PageInfoTask through the StorageHelper.
 * BookmarkStateUpdater later applies the results and calls isCurrent to drop answers meant for an
 * older request. refreshUi turns title, url, ready and loading into the address bar's two bookmark
 * flags and redraws the button.
 */
package app.browser;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.pelbenor.MultiCallback;
import app.storage.StorageHelper;
import app.tasks.PageInfoTask;

import com.pelbenor.app.browser.BrowserActivity;

public final class BookmarkController {
    public final BrowserActivity activity;
    public final StorageHelper executor;
    public final AddressBarController chrome;
    public String lastQuery = "";
    public int requestCount;
    public boolean loading;
    public String url;
    public String title;
    public boolean ready;
    public AlertDialog dialog;

    public BookmarkController(BrowserActivity activity, StorageHelper storageHelper, AddressBarController addressBarController) {
        this.activity = activity;
        this.executor = storageHelper;
        this.chrome = addressBarController;
    }

    /**
     * A result counts only if its id equals the latest requestCount and the activity is neither
     * destroyed nor finishing. For example, a reply for id 3 is ignored once a newer request has
     * set the count to 4.
     */
    public static boolean isCurrent(BookmarkController bookmarkController, int requestId) {
        Activity activity = bookmarkController.activity;
        return requestId == bookmarkController.requestCount && !activity.isDestroyed() && !activity.isFinishing();
    }

    public final void fetchPageInfo() {
        String pageUrl = this.url;
        // Nothing happens without a URL or while a request is loading. Otherwise ready is cleared
        // and the UI refreshed, so saving stays disabled until ready is set again.
        if (pageUrl != null && !this.loading) {
            int requestId = this.requestCount + 1;
            this.requestCount = requestId;
            this.ready = false;
            refreshUi();
            PageInfoTask pageInfoTask = new PageInfoTask();
            pageInfoTask.controller = this;
            pageInfoTask.requestId = requestId;
            pageInfoTask.url = pageUrl;
            StorageHelper executor = this.executor;
            executor.getClass();
            executor.submitTask(new MultiCallback(1, executor), pageInfoTask);
        }
    }

    public final void refreshUi() {
        boolean hasTitle;
        if (this.title != null) {
            hasTitle = true;
        } else {
            hasTitle = false;
        }
        boolean canSave = false;
        // Saving is allowed only with a URL, with page info ready and with no request in flight.
        // Any non-null title is passed on as isBookmarked.
        if (this.url != null && this.ready && !this.loading) {
            canSave = true;
        }
        AddressBarController addressBarController = this.chrome;
        addressBarController.isBookmarked = hasTitle;
        addressBarController.isUrlValid = canSave;
        addressBarController.updateBookmarkButton();
    }
}
