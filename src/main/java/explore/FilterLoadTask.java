/*
 * Applies one request outcome to the view model's state, unless a later cancelAll has changed the
 * version since the request began.
 */
package explore;

import app.data.Payload;

import androidx.lifecycle.MutableLiveData;

public final class FilterLoadTask implements Runnable {
    public final long generation;
    public final boolean refresh;
    public final Payload result;
    public final ExploreViewModel viewModel;
    public final boolean fromCache;

    public FilterLoadTask(ExploreViewModel exploreViewModel, long generation, Payload payload, boolean refresh, boolean fromCache) {
        this.viewModel = exploreViewModel;
        this.generation = generation;
        this.result = payload;
        this.refresh = refresh;
        this.fromCache = fromCache;
    }

    @Override
    public final void run() {
        ExploreViewModel exploreViewModel = this.viewModel;
        MutableLiveData state = exploreViewModel.state;
        // The stale check comes before the decrement, so a dropped result never lowers
        // pendingCount for the newer load.
        if (this.generation != exploreViewModel.version) {
            return;
        }
        ExploreState exploreState = (ExploreState) state.getValue();
        int pending = exploreViewModel.pendingCount - 1;
        exploreViewModel.pendingCount = pending;
        Payload payload = this.result;
        // A non-null payload is used if it is the refresh or if no refresh payload has arrived
        // yet. A refresh landing first sets exhausted, so the later load result is ignored. A load
        // landing first is shown and then replaced.
        Payload data = (payload == null || !(this.refresh || !exploreViewModel.exhausted)) ? exploreState.data : payload;
        if (this.refresh && payload != null) {
            exploreViewModel.exhausted = true;
        }
        // With pendingCount 2, the first outcome leaves 1 and keeps loading on, and the second
        // leaves 0 and turns it off. The failed-refresh flag only accumulates.
        state.setValue(new ExploreState(data, pending > 0, exploreState.isEmptyResult || this.fromCache));
    }
}
