/*
 * Receives the results of the requests started by SiteListViewModel.loadSites(), tagged by mode (0
 * and 1 for the remote queries, 2 for the handler request) and by the view model version when the
 * load began. Every path hands its outcome to the view model's executor instead of changing state
 * on the calling thread. Failures of modes 0 and 2 and site lists go through postLoad(), a mode 1
 * failure through StateRefreshTask, and bookmark-store results through UiUpdateTask.
 */
package app.startpage;

import app.auth.StateRefreshTask;
import app.auth.UiUpdateTask;
import app.data.BookmarkStore;
import app.data.ResultCallback;

import callbacks2.ResultListener;

import java.util.ArrayList;

public final class SiteLoadCallback implements ResultListener, ResultCallback {
    public final int mode;
    public final SiteListViewModel viewModel;
    /**
     * The view model version captured when the load began; it is passed on with every outcome.
     */
    public final long requestId;

    public SiteLoadCallback(SiteListViewModel siteListViewModel, long requestId, int mode) {
        this.mode = mode;
        this.viewModel = siteListViewModel;
        this.requestId = requestId;
    }

    @Override // callbacks2.ResultListener
    public final void onFailure() {
        switch (this.mode) {
            case 0:
                SiteListViewModel.postLoad(this.viewModel, this.requestId, null, null, null, null);
                return;
            case 1:
                this.viewModel.executor.execute(new StateRefreshTask(this, this.requestId, 2));
                return;
            default:
                Boolean bool = Boolean.TRUE;
                // The handler request's failure passes TRUE as the last flag, while onSuccess()
                // passes FALSE along with the site list.
                SiteListViewModel.postLoad(this.viewModel, this.requestId, null, null, null, bool);
                return;
        }
    }

    @Override // app.data.ResultCallback
    public void onSuccess(ArrayList siteEntries) {
        SiteListViewModel siteListViewModel = this.viewModel;
        Boolean bool = Boolean.FALSE;
        SiteListViewModel.postLoad(siteListViewModel, this.requestId, null, siteEntries, null, bool);
    }

    @Override // callbacks2.ResultListener
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                BookmarkStore bookmarkStore = (BookmarkStore) obj;
                this.viewModel.executor.execute(new UiUpdateTask(this, this.requestId, bookmarkStore, 2));
                return;
            default:
                BookmarkStore bookmarkStore2 = (BookmarkStore) obj;
                this.viewModel.executor.execute(new UiUpdateTask(this, this.requestId, bookmarkStore2, 3));
                return;
        }
    }
}
