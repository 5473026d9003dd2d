/*
 * Clears pendingRefresh on the TodayViewModel held as the storage helper's secondary object. Then,
 * for kind 0, it reports failure to the listener; for any other kind it starts a new refresh and
 * reports a null result.
 */
package app.search;

import callbacks2.ResultListener;

import app.storage.StorageHelper;

public final class RefreshTask implements Runnable {
    public final StorageHelper owner;
    public final ResultListener callback;
    public final int kind;

    public RefreshTask(StorageHelper owner, ResultListener callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((TodayViewModel) owner.secondary).pendingRefresh = false;
                this.callback.onFailure();
                break;
            default:
                TodayViewModel vm = (TodayViewModel) owner.secondary;
                vm.pendingRefresh = false;
                // refresh runs before onResult, so the new epoch and jobs already exist when the
                // listener is told.
                vm.refresh();
                this.callback.onResult(null);
                break;
        }
    }
}
