package lists;

import app.auth.StateRefreshTask;
import app.auth.UiUpdateTask;
import app.data.ResultCallback;
import app.history.SitesViewModel;

import download.ui.DownloadViewModel;

import java.util.ArrayList;

/**
 * The load callback of a list view model: kind 1 for DownloadViewModel, kind 2 for
 * SitesViewModel. It keeps the request id the load was started with and hands the result to the
 * owner's main-thread executor, where UiUpdateTask / StateRefreshTask drop it if a newer load
 * has started meanwhile.
 */
public final class ListPresenter implements ResultCallback {
    public final Object owner;
    public final long id;
    public final int kind;

    public ListPresenter(Object owner, long id, int kind) {
        this.owner = owner;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void onFailure() {
        switch (kind) {
            case 1:
                ((DownloadViewModel) owner).source.execute(new StateRefreshTask(this, id, 3));
                return;
            default:
                ((SitesViewModel) owner).scheduler.execute(new StateRefreshTask(this, id, 4));
                return;
        }
    }

    @Override
    public final void onSuccess(ArrayList items) {
        switch (kind) {
            case 1:
                ((DownloadViewModel) owner).source.execute(new UiUpdateTask(this, id, items, 4));
                return;
            default:
                ((SitesViewModel) owner).scheduler.execute(new UiUpdateTask(this, id, items, 5));
                return;
        }
    }
}
