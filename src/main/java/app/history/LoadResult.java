/*
 * Pairs a load status code with a read-only snapshot of the items. The items are copied, so later
 * changes to the source list don't show.
 */
package app.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoadResult {
    public final int status;
    public final List items;

    public LoadResult(int loadedStatus, List list) {
        status = loadedStatus;
        items = Collections.unmodifiableList(new ArrayList<>(list));
    }

}
