package app.auth;

import android.os.SystemClock;
import app.data.BookmarkStore;
import app.data.Snapshot;
import app.history.LoadResult;
import app.history.SitesViewModel;
import app.list.ListLoadCallback;
import app.list.ListPresenter;
import app.login.ToastResultConsumer;
import app.search.FeedCallback;
import app.search.FeedState;
import app.search.TodayViewModel;
import app.startpage.SiteListViewModel;
import app.startpage.SiteLoadCallback;
import download.ui.DownloadListState;
import download.ui.DownloadViewModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a loaded value to its owner. Results whose id no longer matches the
 * owner's current generation are dropped.
 */
public final class UiUpdateTask implements Runnable {
    /**
     * Meaning of the fields by kind: owner is the manager, a callback or a presenter; id is the
     * version or generation the value was loaded under; value is the loaded data or, for kind 0,
     * the result consumer.
     */
    public final int kind;
    public final Object owner;
    public final long id;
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
                // Kind 0 does storage work rather than UI work. It clears the stored session and
                // posts the outcome as AuthResultTask kind 0, carrying the same id.
                AuthSessionManager manager = (AuthSessionManager) owner;
                ToastResultConsumer callback = (ToastResultConsumer) value;
                boolean storageOk = false;
                try {
                    manager.tokenStore.clearSession();
                    storageOk = true;
                } catch (Exception ignored) {
                }
                manager.scheduler.post(new AuthResultTask(manager, id, storageOk, callback, 0));
                return;
            }
            case 1: {
                List items = (List) value;
                TodayViewModel model = (TodayViewModel) ((FeedCallback) owner).owner;
                androidx.lifecycle.x_2 state = model.state;
                // The result is skipped if the model was cleared, if the id is from an older
                // generation, or if the present FeedState is already complete.
                if (!model.cleared) {
                    if (id == model.generation && !((FeedState) state.d()).complete) {
                        state.j(new FeedState(items, false, false, false, false));
                    }
                }
                return;
            }
            case 2: {
                Snapshot snapshot = (Snapshot) value;
                SiteListViewModel model = ((SiteLoadCallback) owner).owner;
                // A snapshot is passed on only until a load has succeeded or fresh data has
                // arrived. After that, null is passed so cached data does not replace them.
                Snapshot cached = model.loaded || model.freshLoaded ? null : snapshot;
                SiteListViewModel.deliver(model, id, cached, null, null, null);
                return;
            }
            case 3: {
                Snapshot snapshot = (Snapshot) value;
                SiteListViewModel model = ((SiteLoadCallback) owner).owner;
                if (id == model.generation) {
                    model.loaded = true;
                    // Only a snapshot not taken from cache sets freshLoaded, and from then on kind
                    // 2 stops delivering snapshots.
                    if (!snapshot.fromCache) {
                        model.freshLoaded = true;
                    }
                    // elapsedRealtime is monotonic, so the timestamp is not affected by wall-clock
                    // changes.
                    model.lastLoadedAt = SystemClock.elapsedRealtime();
                    SiteListViewModel.deliver(model, id, snapshot, null, Boolean.FALSE, null);
                }
                return;
            }
            case 4: {
                List items = (List) value;
                SitesViewModel model = (SitesViewModel) ((FeedCallback) owner).owner;
                androidx.lifecycle.x_2 state = model.state;
                if (!model.cleared) {
                    if (id == model.generation && !((LoadResult) state.d()).complete) {
                        state.j(new LoadResult(items, false, false, false, false));
                    }
                }
                return;
            }
            case 5: {
                ArrayList items = (ArrayList) value;
                DownloadViewModel model = (DownloadViewModel) ((FeedCallback) owner).owner;
                if (id == model.generation) {
                    // An empty list is published with status 3, a non-empty one with status 2.
                    model.state.j(new DownloadListState(items.isEmpty() ? 3 : 2, items));
                }
                return;
            }
            case 6: {
                ArrayList items = (ArrayList) value;
                ListPresenter presenter = ((ListLoadCallback) owner).owner;
                // Local results are checked against localGeneration and remote ones against
                // remoteGeneration, so a remote reload does not drop a local result.
                if (id == presenter.localGeneration) {
                    presenter.localItems = items;
                    ListPresenter.rebuild(presenter);
                }
                return;
            }
            case 7: {
                BookmarkStore bookmarks = (BookmarkStore) value;
                ListPresenter presenter = ((ListLoadCallback) owner).owner;
                if (id == presenter.localGeneration) {
                    presenter.bookmarks = bookmarks;
                    ListPresenter.rebuild(presenter);
                }
                return;
            }
            case 8: {
                List items = (List) value;
                ListPresenter presenter = ((ListLoadCallback) owner).owner;
                if (id == presenter.remoteGeneration) {
                    // Early results are shown only until fresh ones have arrived.
                    if (!presenter.freshResults) {
                        presenter.hasResults = true;
                        ListPresenter.publishResults(presenter, id, items, 2);
                    }
                    // The load is completed even when the early results themselves were not shown.
                    ListPresenter.completeLoad(presenter, id);
                }
                return;
            }
            default: {
                List items = (List) value;
                ListPresenter presenter = ((ListLoadCallback) owner).owner;
                if (id == presenter.remoteGeneration) {
                    presenter.refreshing = false;
                    presenter.lastRefreshAt = SystemClock.elapsedRealtime();
                    // Setting freshResults stops any later early result (kind 8) from replacing
                    // these items.
                    presenter.freshResults = true;
                    presenter.hasResults = true;
                    ListPresenter.publishResults(presenter, id, items, 2);
                }
                return;
            }
        }
    }
}
