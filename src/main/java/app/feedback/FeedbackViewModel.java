/*
 * Holds the feedback screen's state LiveData, which starts with an empty form, plus a request
 * counter and any pending cancellable request.
 */
package app.feedback;

import app.storage.StorageHelper;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import callbacks2.Cancellable;

public final class FeedbackViewModel extends ViewModel {
    public final MutableLiveData stateLiveData = new MutableLiveData(new FeedbackState(new FeedbackForm("", "", ""), false, 0, ""));
    public int requestCounter;
    public Cancellable pendingRequest;
    public final StorageHelper repository;

    public FeedbackViewModel(StorageHelper repository) {
        this.repository = repository;
    }

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        // Incrementing first makes any outstanding result consumer's id stale before the pending
        // request is cancelled.
        this.requestCounter++;
        Cancellable pending = this.pendingRequest;
        if (pending != null) {
            pending.cancel();
        }
    }
}
