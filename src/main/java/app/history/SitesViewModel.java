/*
 * Keeps the history list state as LiveData of LoadResult and starts loads through the repository.
 * Each load cancels the previous job, bumps requestId and republishes the current items under
 * status 1. It then makes the request, passing the new id to a ListPresenter. onCleared also bumps
 * the id and cancels any running job.
 */
package app.history;

import app.pelbenor.MainThreadExecutor;

import app.auth.FlagCanceller;

import lists.ListPresenter;

import app.ui.support.MultiHandler;

import callbacks2.TaskExecutor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Collections;

public final class SitesViewModel extends ViewModel {

    public final MultiHandler repository;
    public final TaskExecutor scheduler;
    public final MutableLiveData state;
    public boolean pending;
    public FlagCanceller loadJob;
    /**
     * Incremented by every load and by onCleared, so each request gets a fresh id.
     */
    public long requestId;

    public SitesViewModel(MultiHandler multiHandlerObj, MainThreadExecutor executor) {
        // Starts at status 1 with no items, so load can read getValue().items without a null
        // check.
        state = new MutableLiveData(new LoadResult(1, Collections.EMPTY_LIST));
        repository = multiHandlerObj;
        scheduler = executor;
    }

    @Override
    public final void onCleared() {
        requestId = requestId + 1;
        FlagCanceller deferred = loadJob;
        if (deferred == null) {
            return;
        }
        deferred.cancel();
    }

    public final void load() {
        FlagCanceller deferred = loadJob;
        if (deferred != null) {
            deferred.cancel();
        }
        long i = requestId + 1;
        requestId = i;
        // Keeps the shown items while marking status 1, so the list doesn't blank during a reload.
        state.setValue(new LoadResult(1, ((LoadResult) state.getValue()).items));
        final ListPresenter showProgress = new ListPresenter(this, i, 2);
        loadJob = repository.requestAsync(showProgress);
    }
}
