package app.sites;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the saved-sites page shows: the private bookmarks (app.data.SavedSite) and whether a load,
 * a refresh or a removal is running, or the last load or removal failed.
 */
public final class ListUiState {
    public final List items;
    public final boolean loading;
    public final boolean refreshing;
    public final boolean removing;
    public final boolean failed;

    public ListUiState(List items, boolean loading, boolean refreshing, boolean removing, boolean failed) {
        // Copied, so later changes to the caller's list do not show here.
        this.items = Collections.unmodifiableList(new ArrayList(items));
        this.loading = loading;
        this.refreshing = refreshing;
        this.removing = removing;
        this.failed = failed;
    }
}
