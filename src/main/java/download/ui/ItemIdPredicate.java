/*
 * Tests whether an ItemStatus has a given id; any other object type makes test throw
 * ClassCastException.
 */
package download.ui;

import app.data.ItemStatus;

import java.util.function.Predicate;

public final class ItemIdPredicate implements Predicate {
    public final long id;

    public ItemIdPredicate(long id) {
        this.id = id;
    }

    @Override
    public final boolean test(Object obj) {
        return ((ItemStatus) obj).id == this.id;
    }
}
