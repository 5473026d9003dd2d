package app.auth;

import android.os.SystemClock;
import app.history.LoadResult;
import app.history.SitesViewModel;
import app.list.ListLoadCallback;
import app.list.ListPresenter;
import app.list.ListUiState;
import app.search.FeedCallback;
import app.search.FeedState;
import app.search.TodayViewModel;
import app.startpage.SiteListViewModel;
import download.ui.DownloadListState;
import download.ui.DownloadViewModel;
import java.util.Collections;

/**
 * Reads the stored session (kind 0) or reports a finished or failed load to its
 * owner when the id still matches the owner's current generation.
 */
public final class StateRefreshTask implements Runnable {
    /**
     * owner is the manager, a callback or a presenter depending on kind. id is the version or
     * generation that was current when the work started.
     */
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
                AuthSessionManager current = (AuthSessionManager) owner;
                // readFailed starts as true and is cleared only after the read returns. An
                // exception therefore reports a failure with a null session, while a successful
                // null read means no session is stored.
                boolean readFailed = true;
                String rawSession;
                try {
                    rawSession = current.tokenStore.readEncryptedSession();
                    readFailed = false;
                } catch (Exception ignored) {
                    rawSession = null;
                }
                // The result is applied on the scheduler as AuthResultTask kind 1 under the same
                // version.
                current.scheduler.post(new AuthResultTask(current, id, readFailed, rawSession, 1));
                return;
            }
            case 1: {
                TodayViewModel model = (TodayViewModel) ((FeedCallback) owner).owner;
                androidx.lifecycle.x_2 state = model.state;
                if (!model.cleared) {
                    // Same checks as a successful load, but an empty list is published with the
                    // third flag set to true instead of false.
                    if (id == model.generation && !((FeedState) state.d()).complete) {
                        state.j(new FeedState(Collections.EMPTY_LIST, false, true, false, false));
                    }
                }
                return;
            }
            case 2: {
                SiteListViewModel model = ((app.startpage.SiteLoadCallback) owner).owner;
                if (id == model.generation) {
                    // The timestamp is recorded on failure as well as on success. Boolean.TRUE
                    // marks the failure where a successful delivery passes FALSE.
                    model.lastLoadedAt = SystemClock.elapsedRealtime();
                    SiteListViewModel.deliver(model, id, null, null, Boolean.TRUE, null);
                }
                return;
            }
            case 3: {
                SitesViewModel model = (SitesViewModel) ((FeedCallback) owner).owner;
                androidx.lifecycle.x_2 state = model.state;
                if (!model.cleared) {
                    if (id == model.generation && !((LoadResult) state.d()).complete) {
                        state.j(new LoadResult(Collections.EMPTY_LIST, false, true, false, false));
                    }
                }
                return;
            }
            case 4: {
                DownloadViewModel model = (DownloadViewModel) ((FeedCallback) owner).owner;
                if (id == model.generation) {
                    androidx.lifecycle.x_2 state = model.state;
                    // The items already shown are kept; only the status changes, to 4.
                    state.j(new DownloadListState(4, ((DownloadListState) state.d()).items));
                }
                return;
            }
            case 5: {
                ListPresenter presenter = (ListPresenter) owner;
                if (id == presenter.localGeneration) {
                    // Content, extras, items and info are carried over unchanged; only the status
                    // becomes 3.
                    presenter.loading = false;
                    ListUiState current = (ListUiState) presenter.state.d();
                    presenter.setState(new ListUiState(
                            current.content, current.extras, current.items, 3, current.info));
                }
                return;
            }
            case 6: {
                ListPresenter presenter = ((ListLoadCallback) owner).owner;
                if (id == presenter.remoteGeneration) {
                    // A failed early remote load only completes the load and publishes nothing.
                    ListPresenter.completeLoad(presenter, id);
                }
                return;
            }
            default: {
                ListPresenter presenter = ((ListLoadCallback) owner).owner;
                if (id == presenter.remoteGeneration) {
                    presenter.refreshing = false;
                    presenter.lastRefreshAt = SystemClock.elapsedRealtime();
                    // A failed refresh republishes the current items, with status 2 if results
                    // were shown before and 3 otherwise.
                    ListPresenter.publishResults(
                            presenter,
                            id,
                            ((ListUiState) presenter.state.d()).items,
                            presenter.hasResults ? 2 : 3);
                }
                return;
            }
        }
    }
}
