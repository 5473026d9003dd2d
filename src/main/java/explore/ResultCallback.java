/*
 * Receives one request's outcome and posts a FilterLoadTask to the view model's loader, carrying
 * the generation captured when the request began. Kind 0 marks a plain load, and any other kind
 * marks a refresh.
 */
package explore;

import app.data.Payload;

import callbacks2.ResultListener;

public final class ResultCallback implements ResultListener {
    public final int kind;
    public final ExploreViewModel viewModel;
    public final long generation;

    public ResultCallback(ExploreViewModel exploreViewModel, long generation, int kind) {
        this.kind = kind;
        this.viewModel = exploreViewModel;
        this.generation = generation;
    }

    @Override
    public final void onFailure() {
        switch (this.kind) {
            case 0:
                ExploreViewModel exploreViewModel = this.viewModel;
                exploreViewModel.loader.execute(new FilterLoadTask(exploreViewModel, this.generation, null, false, false));
                return;
            default:
                ExploreViewModel exploreViewModel2 = this.viewModel;
                exploreViewModel2.loader.execute(new FilterLoadTask(exploreViewModel2, this.generation, null, true, true));
                return;
        }
    }

    @Override
    public final void onResult(Object result) {
        // Results are cast to Payload. A kind 1 result is flagged as a refresh, so it wins over
        // the load result.
        switch (this.kind) {
            case 0:
                Payload payload = (Payload) result;
                ExploreViewModel exploreViewModel = this.viewModel;
                exploreViewModel.loader.execute(new FilterLoadTask(exploreViewModel, this.generation, payload, false, false));
                return;
            default:
                Payload payload2 = (Payload) result;
                ExploreViewModel exploreViewModel2 = this.viewModel;
                exploreViewModel2.loader.execute(new FilterLoadTask(exploreViewModel2, this.generation, payload2, true, false));
                return;
        }
    }
}
