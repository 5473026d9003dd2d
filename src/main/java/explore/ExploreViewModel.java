/*
 * Holds the explore state and the bookkeeping for its loads. tasks collects the cancel handles of
 * running requests, and version counts cancellations so stale results can be told apart.
 * pendingCount and exhausted are written by loadData and FilterLoadTask. The state starts with an
 * empty payload marked as loading.
 */
package explore;

import app.pelbenor.MainThreadExecutor;

import app.auth.ExploreCache;


import app.data.Payload;

import callbacks2.Cancellable;
import callbacks2.TaskExecutor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class ExploreViewModel extends ViewModel {
    public final ExploreCache repository;
    public final TaskExecutor loader;
    public final MutableLiveData state;
    public final ArrayList tasks;
    public int pendingCount;
    public long version;
    public boolean exhausted;

    public ExploreViewModel(ExploreCache exploreCache, MainThreadExecutor mainThreadExecutor) {
        this.state = new MutableLiveData(new ExploreState(new Payload(Collections.EMPTY_LIST), true, false));
        this.tasks = new ArrayList();
        this.repository = exploreCache;
        // FilterLoadTask calls setValue, which LiveData allows only on the main thread, so loader
        // must run its tasks there.
        this.loader = mainThreadExecutor;
    }

    @Override
    public final void onCleared() {
        cancelAll();
    }

    public final void cancelAll() {
        this.version++;
        Iterator it = this.tasks.iterator();
        while (it.hasNext()) {
            ((Cancellable) it.next()).cancel();
        }
        this.tasks.clear();
    }
}
