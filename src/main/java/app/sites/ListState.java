package app.sites;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.auth.FlagCanceller;
import app.pelbenor.MainThreadExecutor;
import app.pelbenor.MultiCallback;
import app.storage.StorageHelper;

import callbacks2.ResultListener;
import callbacks2.TaskExecutor;

import java.util.Collections;
import java.util.List;

/**
 * The saved-sites page's model: reads the private bookmarks through the storage's executor
 * (MultiCallback kind 1) and publishes them on the main thread. requestVersion tags each load,
 * so an older answer is dropped; a removal (DialogClickHandler kind 1) reloads when it is done.
 */
public final class ListState extends ViewModel {
    /** Starts in the loading state with no items. */
    public final MutableLiveData uiState = new MutableLiveData(new download.ui.ListState(Collections.EMPTY_LIST, true, false, false, false));
    public final StorageHelper storage;
    public final TaskExecutor executor;
    public FlagCanceller currentTask;
    public FlagCanceller actionTask;
    public long requestVersion;
    public boolean cleared;

    public ListState(StorageHelper storage, MainThreadExecutor executor) {
        this.storage = storage;
        this.executor = executor;
    }

    @Override
    public final void onCleared() {
        this.cleared = true;
        this.requestVersion++;
        if (this.currentTask != null) {
            this.currentTask.cancel();
        }
        if (this.actionTask != null) {
            this.actionTask.cancel();
        }
    }

    /** No load starts while a removal runs; the list on screen stays while it reloads. */
    public final void load(boolean refreshing) {
        download.ui.ListState current = (download.ui.ListState) this.uiState.getValue();
        if (current.removing) {
            return;
        }
        if (this.currentTask != null) {
            this.currentTask.cancel();
        }
        long id = this.requestVersion + 1;
        this.requestVersion = id;
        this.uiState.setValue(new download.ui.ListState(current.items, !refreshing, refreshing, false, false));
        this.currentTask = this.storage.submitTask(new MultiCallback(1, this.storage), new Loaded(this, id));
    }

    /** Delivers one load's answer on the main thread, if it is still the newest. */
    public static final class Loaded implements ResultListener, Runnable {
        public final ListState owner;
        public final long id;
        public List result;

        public Loaded(ListState owner, long id) {
            this.owner = owner;
            this.id = id;
        }

        @Override
        public void onResult(Object result) {
            this.result = (List) result;
            this.owner.executor.execute(this);
        }

        @Override
        public void onFailure() {
            this.result = null;
            this.owner.executor.execute(this);
        }

        @Override
        public void run() {
            ListState owner = this.owner;
            if (owner.cleared || this.id != owner.requestVersion) {
                return;
            }
            owner.currentTask = null;
            download.ui.ListState current = (download.ui.ListState) owner.uiState.getValue();
            // A failed read keeps the items shown so far and sets the failed flag.
            owner.uiState.setValue(this.result == null
                    ? new download.ui.ListState(current.items, false, false, false, true)
                    : new download.ui.ListState(this.result, false, false, false, false));
        }
    }
}
