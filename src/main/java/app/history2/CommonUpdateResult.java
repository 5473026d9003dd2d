/*
 * Wraps one PinnedSite as an update result. Two results are equal when their items are equal by
 * Objects.equals, and the hash and text come straight from the item.
 */
package app.history2;

import java.util.Objects;

public final class CommonUpdateResult {
    public final PinnedSite item;

    public CommonUpdateResult(PinnedSite historyEntry) {
        this.item = historyEntry;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CommonUpdateResult) && Objects.equals(this.item, ((CommonUpdateResult) obj).item);
        }
        return true;
    }

    public final int hashCode() {
        return this.item.hashCode();
    }

    public final String toString() {
        return "CommonUpdateResult(item=" + this.item + ")";
    }
}
