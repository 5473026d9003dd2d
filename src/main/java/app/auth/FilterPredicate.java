/*
 * Predicate whose test depends on kind: kind 0 keeps AccountItem entries that are pinned, and any
 * other kind keeps ItemStatus values whose isActive() is true.
 */
package app.auth;

import java.util.function.Predicate;

import app.data.AccountItem;
import app.data.ItemStatus;

public final class FilterPredicate implements Predicate {
    public final int kind;

    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object arg0) {
        return switch (kind) {
            case 0 -> {
                AccountItem item = (AccountItem) arg0;
                yield item.pinned;
            }
            default -> {
                ItemStatus status = (ItemStatus) arg0;
                yield status.isActive();
            }
        };
    }
}
