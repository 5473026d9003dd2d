/*
 * Holds a list of history items, the state revision they were read at and an optional next cursor.
 * nextCursor may be null: equals compares it with Objects.equals, and hashCode counts a null
 * cursor as 0 before folding in the revision.
 */
package app.history2;

import java.util.List;
import java.util.Objects;

public final class HistoryPage {
    public final List<HistoryItem> items;
    public final String nextCursor;
    public final long revision;

    public HistoryPage(List items, String nextCursor, long revision) {
        this.items = items;
        this.nextCursor = nextCursor;
        this.revision = revision;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof HistoryPage)) {
                return false;
            }
            HistoryPage historyPage = (HistoryPage) obj;
            if (!Objects.equals(this.items, historyPage.items) || !Objects.equals(this.nextCursor, historyPage.nextCursor) || this.revision != historyPage.revision) {
                return false;
            }
            return true;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.items.hashCode() * 31;
        String cursor = this.nextCursor;
        return Long.hashCode(this.revision) + ((hashCode + (cursor == null ? 0 : cursor.hashCode())) * 31);
    }

    public final String toString() {
        return "HistoryPage(items=" + this.items + ", nextCursor=" + this.nextCursor + ", revision=" + this.revision + ")";
    }
}
