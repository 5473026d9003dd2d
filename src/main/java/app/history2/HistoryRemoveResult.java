/*
 * Carries no data: every instance equals every other, hashes like true and prints removed=true.
 */
package app.history2;

public final class HistoryRemoveResult {
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof HistoryRemoveResult);
    }

    public final int hashCode() {
        return Boolean.hashCode(true);
    }

    public final String toString() {
        return "HistoryRemoveResult(removed=true)";
    }
}
