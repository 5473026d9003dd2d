/*
 * Finishes a site-list store update on the view model held by a StorageHelper. Both modes clear
 * the view model's refreshing flag so another update may start. Mode 0 then reports failure to the
 * handler. Other modes first reload the list with remote queries forced and then report success
 * with a null result.
 */
package app.startpage;

import app.storage.StorageHelper;
import app.ui.support.MultiHandler;

public final class ReloadRunnable implements Runnable {
    public final int mode;
    public final StorageHelper holder;
    public final MultiHandler callback;

    public ReloadRunnable(StorageHelper storageHelper, MultiHandler multiHandler, int mode) {
        this.mode = mode;
        this.holder = storageHelper;
        this.callback = multiHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((SiteListViewModel) this.holder.secondary).refreshing = false;
                this.callback.onFailure();
                return;
            default:
                SiteListViewModel siteListViewModel = (SiteListViewModel) this.holder.secondary;
                siteListViewModel.refreshing = false;
                siteListViewModel.loadSites(true);
                this.callback.onResult(null);
                return;
        }
    }
}
