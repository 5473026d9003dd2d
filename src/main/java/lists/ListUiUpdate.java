package lists;

import app.sites.ListState;
import app.storage.StorageHelper;

/**
 * Ends a removal on the saved-sites page (StorageHelper kind 5 posts it on the main thread):
 * mode 0 (failed) shows the list as it was with the failed flag, any other mode shows it and
 * reloads. Nothing happens once the model is cleared.
 */
public final class ListUiUpdate implements Runnable {
    public final int mode;
    public final download.ui.ListState state;
    public final StorageHelper viewModelHolder;

    public ListUiUpdate(StorageHelper storageHelper, download.ui.ListState state, int mode) {
        this.mode = mode;
        this.viewModelHolder = storageHelper;
        this.state = state;
    }

    @Override
    public final void run() {
        ListState listState = (ListState) this.viewModelHolder.secondary;
        if (listState.cleared) {
            return;
        }
        listState.actionTask = null;
        if (this.mode == 0) {
            listState.uiState.setValue(new download.ui.ListState(this.state.items, false, false, false, true));
        } else {
            listState.uiState.setValue(new download.ui.ListState(this.state.items, false, false, false, false));
            listState.load(false);
        }
    }
}
