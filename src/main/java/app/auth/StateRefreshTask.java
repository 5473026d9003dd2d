/*
 * Handles the read of the stored session and the failure or finish paths of several list loads,
 * one job per kind. Kind 0 reads tokenStore and passes the result to AuthResultTask kind 1 through
 * manager.scheduler. The other kinds act only when id equals the owner's generation field, which
 * is requestId, version or epoch depending on the owner.
 */
package app.auth;

import android.os.SystemClock;
import app.history.LoadResult;
import app.history.SitesViewModel;
import app.search.FeedCallback;
import app.search.FeedState;
import app.search.TodayViewModel;
import app.startpage.SiteListViewModel;
import androidx.lifecycle.MutableLiveData;
import download.ui.DownloadViewModel;
import download.ui.ListState;
import lists.ListPresenter;
import java.util.Collections;

/**
 * Reads the stored session (kind 0) or reports a finished or failed load to its
 * owner when the id still matches the owner's current generation.
 */
public final class StateRefreshTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final long id;

    public StateRefreshTask(Object owner, long id, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VerificationClient current = (VerificationClient) owner;
                // readFailed starts true and turns false only once the read returns, so an
                // exception passes readFailed true with a null session, which AuthResultTask
                // records as STORAGE.
                boolean readFailed = true;
                String rawSession;
                try {
                    rawSession = current.tokenStore.readEncryptedSession();
                    readFailed = false;
                } catch (Exception ignored) {
                    rawSession = null;
                }
                // AuthResultTask treats a null session with readFailed false as signed out with no
                // error.
                current.scheduler.execute(new AuthResultTask(current, id, readFailed, rawSession, 1));
                return;
            }
            case 1: {
                DownloadViewModel model = (DownloadViewModel) ((ListPresenter) owner).owner;
                MutableLiveData state = model.state;
                // Kinds 1 and 3 run the same steps: skipped once the model is cleared, for an
                // older id, or while removing is set; otherwise the list is emptied, with the
                // third ListState flag true where UiUpdateTask's success path passes all false.
                if (!model.cleared) {
                    if (id == model.requestId && !((ListState) state.getValue()).removing) {
                        state.setValue(new ListState(Collections.EMPTY_LIST, false, true, false, false));
                    }
                }
                return;
            }
            case 2: {
                SiteListViewModel model = ((app.startpage.SiteLoadCallback) owner).viewModel;
                if (id == model.version) {
                    // The refresh time is stamped from elapsedRealtime, which ignores wall-clock
                    // changes; postLoad gets Boolean.TRUE here, while the success path in
                    // UiUpdateTask kind 3 passes Boolean.FALSE.
                    model.lastRefreshTime = SystemClock.elapsedRealtime();
                    SiteListViewModel.postLoad(model, id, null, null, Boolean.TRUE, null);
                }
                return;
            }
            case 3: {
                DownloadViewModel model = (DownloadViewModel) ((ListPresenter) owner).owner;
                MutableLiveData state = model.state;
                if (!model.cleared) {
                    if (id == model.requestId && !((ListState) state.getValue()).removing) {
                        state.setValue(new ListState(Collections.EMPTY_LIST, false, true, false, false));
                    }
                }
                return;
            }
            case 4: {
                SitesViewModel model = (SitesViewModel) ((ListPresenter) owner).owner;
                if (id == model.requestId) {
                    MutableLiveData state = model.state;
                    // The current items are kept and only the code changes to 4, whereas
                    // UiUpdateTask kind 5 uses 3 for an empty list and 2 otherwise.
                    state.setValue(new LoadResult(4, ((LoadResult) state.getValue()).items));
                }
                return;
            }
            case 5: {
                TodayViewModel presenter = (TodayViewModel) owner;
                if (id == presenter.epoch) {
                    presenter.loading = false;
                    FeedState current = (FeedState) presenter.stateLive.getValue();
                    // All FeedState fields are carried over except the code, which becomes 3.
                    presenter.setState(new FeedState(
                            current.primaryItems, current.pendingItems, current.filteredItems, 3, current.sourceKind));
                }
                return;
            }
            case 6: {
                TodayViewModel presenter = ((FeedCallback) owner).owner;
                if (id == presenter.requestId) {
                    // Nothing is delivered here; the load only moves on to fetchRecommendations
                    // for the same id.
                    TodayViewModel.fetchRecommendations(presenter, id);
                }
                return;
            }
            default: {
                TodayViewModel presenter = ((FeedCallback) owner).owner;
                if (id == presenter.requestId) {
                    presenter.fetching = false;
                    presenter.throttle = SystemClock.elapsedRealtime();
                    // Covers every kind above 6 and any negative kind; unlike UiUpdateTask's
                    // default it delivers the current filteredItems, with code 2 in compactMode
                    // and 3 otherwise.
                    TodayViewModel.deliverResults(
                            presenter,
                            id,
                            ((FeedState) presenter.stateLive.getValue()).filteredItems,
                            presenter.compactMode ? 2 : 3);
                }
                return;
            }
        }
    }
}
