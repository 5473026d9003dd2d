/*
 * A titled group with a subtitle, holding a read-only copy of its entries that later changes to
 * the passed list don't reach.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Section {
    public final List entries;
    public final String subtitle;
    public final String title;

    public Section(String title, String subtitle, ArrayList entries) {
        this.title = title;
        this.subtitle = subtitle;
        this.entries = Collections.unmodifiableList(new ArrayList(entries));
    }
}
