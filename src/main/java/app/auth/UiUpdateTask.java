/*
 * Routes a loaded value to its owner by kind, and each owner checks id against its own generation
 * field. That field is requestId for the download, sites and remote feed kinds, version for
 * SiteListViewModel kind 3 and epoch for the local feed kinds. Kind 0 differs: it clears the
 * stored session itself and forwards the outcome and id to AuthResultTask kind 0 through
 * manager.scheduler, where the version check happens. Kind 2 checks no id here and passes it on to
 * postLoad.
 */
package app.auth;

import android.os.SystemClock;
import app.data.BookmarkStore;
import app.data.Snapshot;
import app.history.LoadResult;
import app.history.SitesViewModel;
import app.login.ToastResultConsumer;
import app.search.FeedCallback;
import app.search.FeedState;
import app.search.TodayViewModel;
import app.startpage.SiteListViewModel;
import app.startpage.SiteLoadCallback;
import androidx.lifecycle.MutableLiveData;
import download.ui.DownloadViewModel;
import download.ui.ListState;
import lists.ListPresenter;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a loaded value to its owner. Results whose id no longer matches the
 * owner's current generation are dropped.
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final long id;
    /**
     * Its type depends on kind: a ToastResultConsumer for kind 0, a List or ArrayList for the list
     * kinds, a BookmarkStore for kinds 2 and 3 and a Snapshot for kind 7.
     */
    public final Object value;

    public UiUpdateTask(Object owner, long id, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VerificationClient manager = (VerificationClient) owner;
                ToastResultConsumer callback = (ToastResultConsumer) value;
                // storageOk stays false if clearSession throws, which AuthResultTask turns into a
                // STORAGE error reported to the callback.
                boolean storageOk = false;
                try {
                    manager.tokenStore.clearSession();
                    storageOk = true;
                } catch (Exception ignored) {
                }
                manager.scheduler.execute(new AuthResultTask(manager, id, storageOk, callback, 0));
                return;
            }
            case 1: {
                List items = (List) value;
                DownloadViewModel model = (DownloadViewModel) ((ListPresenter) owner).owner;
                MutableLiveData state = model.state;
                // The result is skipped if the model was cleared, if the id is from an older
                // generation, or if the present ListState is already complete.
                if (!model.cleared) {
                    if (id == model.requestId && !((ListState) state.getValue()).removing) {
                        // Kinds 1 and 4 run the same steps and show the items with every ListState
                        // flag false.
                        state.setValue(new ListState(items, false, false, false, false));
                    }
                }
                return;
            }
            case 2: {
                BookmarkStore snapshot = (BookmarkStore) value;
                SiteListViewModel model = ((SiteLoadCallback) owner).viewModel;
                // Either flag withholds the snapshot. For example, once kind 3 has run for this
                // model, reloadRequested is true, so every later kind 2 passes null, yet postLoad
                // still runs with the id.
                BookmarkStore cached = model.reloadRequested || model.networkDisabled ? null : snapshot;
                SiteListViewModel.postLoad(model, id, cached, null, null, null);
                return;
            }
            case 3: {
                BookmarkStore snapshot = (BookmarkStore) value;
                SiteListViewModel model = ((SiteLoadCallback) owner).viewModel;
                if (id == model.version) {
                    // reloadRequested is set for every matching kind 3 result, whether or not the
                    // snapshot came from cache.
                    model.reloadRequested = true;
                    // Only a snapshot not taken from cache sets networkDisabled, and from then on kind
                    // 2 stops delivering snapshots.
                    if (!snapshot.offline) {
                        model.networkDisabled = true;
                    }
                    model.lastRefreshTime = SystemClock.elapsedRealtime();
                    // Boolean.FALSE is passed here, where the failure path in StateRefreshTask
                    // kind 2 passes Boolean.TRUE.
                    SiteListViewModel.postLoad(model, id, snapshot, null, Boolean.FALSE, null);
                }
                return;
            }
            case 4: {
                List items = (List) value;
                DownloadViewModel model = (DownloadViewModel) ((ListPresenter) owner).owner;
                MutableLiveData state = model.state;
                if (!model.cleared) {
                    if (id == model.requestId && !((ListState) state.getValue()).removing) {
                        state.setValue(new ListState(items, false, false, false, false));
                    }
                }
                return;
            }
            case 5: {
                ArrayList items = (ArrayList) value;
                SitesViewModel model = (SitesViewModel) ((ListPresenter) owner).owner;
                if (id == model.requestId) {
                    // An empty list yields code 3 and a non-empty one code 2; the items are passed
                    // either way.
                    model.state.setValue(new LoadResult(items.isEmpty() ? 3 : 2, items));
                }
                return;
            }
            case 6: {
                ArrayList items = (ArrayList) value;
                TodayViewModel presenter = ((FeedCallback) owner).owner;
                // Local results are checked against epoch and remote ones against
                // requestId, so a remote reload does not drop a local result.
                if (id == presenter.epoch) {
                    // Kinds 6 and 7 each store their own part, sites here and bookmarks below, in
                    // a separate field before calling mergeResponse.
                    presenter.pendingSites = items;
                    TodayViewModel.mergeResponse(presenter);
                }
                return;
            }
            case 7: {
                Snapshot bookmarks = (Snapshot) value;
                TodayViewModel presenter = ((FeedCallback) owner).owner;
                if (id == presenter.epoch) {
                    presenter.pendingResponse = bookmarks;
                    TodayViewModel.mergeResponse(presenter);
                }
                return;
            }
            case 8: {
                List items = (List) value;
                TodayViewModel presenter = ((FeedCallback) owner).owner;
                if (id == presenter.requestId) {
                    // Early results are shown only until fresh ones have arrived.
                    if (!presenter.settled) {
                        // compactMode set here makes StateRefreshTask's default path deliver with
                        // code 2.
                        presenter.compactMode = true;
                        TodayViewModel.deliverResults(presenter, id, items, 2);
                    }
                    // fetchRecommendations runs for a current id whether or not the early items
                    // were shown.
                    TodayViewModel.fetchRecommendations(presenter, id);
                }
                return;
            }
            default: {
                List items = (List) value;
                TodayViewModel presenter = ((FeedCallback) owner).owner;
                if (id == presenter.requestId) {
                    // fetching is cleared and throttle stamped with elapsedRealtime, the same
                    // steps StateRefreshTask's default path takes when it finishes.
                    presenter.fetching = false;
                    presenter.throttle = SystemClock.elapsedRealtime();
                    // Setting settled stops any later early result (kind 8) from replacing
                    // these items.
                    presenter.settled = true;
                    presenter.compactMode = true;
                    TodayViewModel.deliverResults(presenter, id, items, 2);
                }
                return;
            }
        }
    }
}
