/*
 * Keeps the download list state as LiveData of ListState and starts loads on the StorageHelper's
 * secondary executor. Each load cancels the running request and takes a new requestId for its
 * ListPresenter. It wraps that load's AtomicBoolean in a FlagCanceller kept as currentRequest.
 * onCleared sets cleared, bumps requestId and cancels both requests.
 */
package download.ui;

import app.auth.BackgroundTask2;
import app.auth.FlagCanceller;
import app.pelbenor.MainThreadExecutor;
import app.storage.StorageHelper;

import callbacks2.TaskExecutor;

import lists.ListPresenter;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadViewModel extends ViewModel {
    /**
     * The state starts as loading with no items, so observers see a loading state before the first
     * result.
     */
    public final MutableLiveData state = new MutableLiveData(new ListState(Collections.EMPTY_LIST, true, false, false, false));
    public FlagCanceller currentRequest;
    public boolean cleared;
    public long requestId;
    public FlagCanceller nextRequest;
    public final StorageHelper executorProvider;
    public final TaskExecutor source;

    public DownloadViewModel(StorageHelper storageHelper, MainThreadExecutor taskExecutor) {
        this.executorProvider = storageHelper;
        this.source = taskExecutor;
    }

    @Override
    public final void onCleared() {
        this.cleared = true;
        this.requestId++;
        if (this.currentRequest != null) {
            this.currentRequest.cancel();
        }
        if (this.nextRequest != null) {
            this.nextRequest.cancel();
        }
    }

    public final void load() {
        // setValue below only works on the main thread, so load must be called there.
        ListState listState = (ListState) this.state.getValue();
        // No load starts while a removal runs.
        if (!listState.removing) {
            if (this.currentRequest != null) {
                this.currentRequest.cancel();
            }
            // A requestId of 3 gives this load id 4, which is distinct from every earlier load.
            long id = this.requestId + 1;
            this.requestId = id;
            // Keeping the current items lets the list stay visible while it reloads.
            this.state.setValue(new ListState(listState.items, true, false, false, false));
            ListPresenter listPresenter = new ListPresenter(this, id, 1);
            StorageHelper storageHelper = this.executorProvider;
            storageHelper.getClass();
            AtomicBoolean atomicBoolean = new AtomicBoolean();
            ((Executor) storageHelper.secondary).execute(new BackgroundTask2(storageHelper, atomicBoolean, listPresenter, 15));
            this.currentRequest = new FlagCanceller(14, atomicBoolean);
        }
    }
}
