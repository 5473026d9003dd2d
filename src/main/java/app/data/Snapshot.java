/*
 * Holds a read-only copy of the given item list, unaffected by later changes to the source list.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class Snapshot {
    public final List items;

    public Snapshot(ArrayList items, HashSet saved) {
        this.items = Collections.unmodifiableList(new ArrayList(items));
        Collections.unmodifiableSet(new HashSet(saved));
    }
}
