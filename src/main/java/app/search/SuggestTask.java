/*
 * Debounced runnable that SearchFragment posts on its main handler; when run, it sends the query
 * to the suggest endpoint of the session's CatalogApi and stores the returned request on the
 * fragment. The generation and the fragment are wrapped in a LinkResolver inside the response
 * adapter.
 */
package app.search;

import app.api.CatalogApi;

import app.pelbenor.MultiTypeAdapter;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import app.data.LinkResolver;

import sdk.helper.SdkUtils;

import app.ui.support.MultiHandler;

public final class SuggestTask implements Runnable {
    // 0 = request suggestions for a fragment, 1 = deliver a value to a sink
    public final int state;
    public final Object target;
    public final Object query;
    public final int generation;

    /**
     * The only constructor sets state 0, so run always takes the request branch.
     */
    public SuggestTask(SearchFragment searchFragment, String query, int generation) {
        this.state = 0;
        this.target = searchFragment;
        this.query = query;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (this.state) {
            case 0:
                SearchFragment searchFragment = (SearchFragment) this.target;
                String str = (String) this.query;
                int i = this.generation;
                // Runs on the main thread; requireActivity throws IllegalStateException if the
                // fragment is no longer attached.
                MultiHandler multiHandler = ((NativeMainActivity) searchFragment.requireActivity()).appContainer.sessionStore;
                LinkResolver linkResolver = new LinkResolver(i, searchFragment);
                // The query is URL-encoded before being appended; storing the handle in
                // activeRequest lets the next updateSuggestions or onDestroyView cancel it.
                searchFragment.activeRequest = ((CatalogApi) multiHandler.target).fetch("/api/v1/search/suggest?q=" + SdkUtils.urlEncode(str), new MultiTypeAdapter(1, linkResolver));
                return;
        }
    }
}
