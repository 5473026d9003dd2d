/*
 * Holds an immutable snapshot of the download list and four status flags. The items are copied
 * into an unmodifiable list, so later edits to the source list do not show.
 */
package download.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListState {
    public final List items;
    public final boolean loading;
    public final boolean refreshing;
    public final boolean removing;
    public final boolean failed;

    public ListState(List list, boolean loading, boolean refreshing, boolean removing, boolean failed) {
        this.items = Collections.unmodifiableList(new ArrayList(list));
        this.loading = loading;
        this.refreshing = refreshing;
        this.removing = removing;
        this.failed = failed;
    }
}
