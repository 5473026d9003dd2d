/*
 * Wraps a read-only copy of the given list, unaffected by later changes to the source.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Payload {
    public final List items;

    public Payload(List items) {
        this.items = Collections.unmodifiableList(new ArrayList(items));
    }
}
