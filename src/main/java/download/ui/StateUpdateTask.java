/*
 * Applies a finished operation's outcome to the DownloadViewModel held in a StorageHelper's
 * secondary field, and does nothing once that model is cleared. Mode 0 republishes the items as
 * failed. Any other mode republishes them as idle and then reloads. It calls setValue, so it must
 * run on the main thread.
 */
package download.ui;

import app.storage.StorageHelper;

public final class StateUpdateTask implements Runnable {
    public final int mode;
    public final ListState state;
    public final StorageHelper viewModelHolder;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                DownloadViewModel downloadViewModel = (DownloadViewModel) this.viewModelHolder.secondary;
                if (!downloadViewModel.cleared) {
                    downloadViewModel.state.setValue(new ListState(this.state.items, false, false, false, true));
                }
                return;
            }
            default: {
                DownloadViewModel downloadViewModel = (DownloadViewModel) this.viewModelHolder.secondary;
                if (!downloadViewModel.cleared) {
                    downloadViewModel.state.setValue(new ListState(this.state.items, false, false, false, false));
                    // The state is set first so that load sees removing as false and goes ahead.
                    downloadViewModel.load();
                }
                return;
            }
        }
    }

    public StateUpdateTask(StorageHelper storageHelper, ListState listState, int mode) {
        this.mode = mode;
        this.viewModelHolder = storageHelper;
        this.state = listState;
    }
}
