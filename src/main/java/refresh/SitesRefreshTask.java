package refresh;

import app.history.SitesViewModel;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;

/**
 * Success side of StorageHelper kind 10 (a history change finished), run on the view model's
 * executor: clears the view model's pending flag, reloads the list and reports success to the
 * handler. The failure side is app.tasks.TaskRunnable kind 5.
 */
public final class SitesRefreshTask implements Runnable {
    public final StorageHelper helper;
    public final MultiHandler handler;

    public SitesRefreshTask(StorageHelper helper, MultiHandler handler) {
        this.helper = helper;
        this.handler = handler;
    }

    @Override
    public void run() {
        ((SitesViewModel) this.helper.secondary).pending = false;
        ((SitesViewModel) this.helper.secondary).load();
        this.handler.onResult(null);
    }
}
