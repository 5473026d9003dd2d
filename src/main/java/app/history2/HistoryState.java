/*
 * Immutable pairing of a history item list with the revision number it was read or written at,
 * compared by both values.
 */
package app.history2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HistoryState {
    public final List items;
    public final long revision;

    public HistoryState(long revision, List items) {
        this.revision = revision;
        this.items = items;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HistoryState)) {
            return false;
        }
        HistoryState historyState = (HistoryState) other;
        return this.revision == historyState.revision && Intrinsics.areEqual(this.items, historyState.items);
    }

    @Override
    public int hashCode() {
        // Computes 31 times the revision's hash plus the items' hash, so it agrees with equals on
        // both fields.
        return this.items.hashCode() + (Long.hashCode(this.revision) * 31);
    }

    @Override
    public String toString() {
        return "HistoryState(revision=" + this.revision + ", items=" + this.items + ")";
    }
}
