/*
 * Carries a single count, clearedCount. Two results are equal exactly when their counts match, the
 * hash is Integer.hashCode of the count, and toString prints it.
 */
package app.history2;

public final class HistoryClearResult {
    public final int clearedCount;

    public HistoryClearResult(int clearedCount) {
        this.clearedCount = clearedCount;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof HistoryClearResult) && this.clearedCount == ((HistoryClearResult) obj).clearedCount;
        }
        return true;
    }

    public final int hashCode() {
        return Integer.hashCode(this.clearedCount);
    }

    public final String toString() {
        return "HistoryClearResult(clearedCount=" + this.clearedCount + ")";
    }
}
