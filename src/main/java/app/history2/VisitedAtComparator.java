/*
 * Comparator for sorting history items by visitedAtMs; it reverses natural order by comparing the
 * second item's time against the first's.
 */
package app.history2;

import java.util.Comparator;

/* Orders history items by visit time, newest first. */
public final class VisitedAtComparator implements Comparator<HistoryItem> {
    @Override
    public final int compare(HistoryItem historyItem, HistoryItem otherItem) {
        Long newer = otherItem.visitedAtMs;
        Long older = historyItem.visitedAtMs;
        if (newer == older) {
            return 0;
        }
        return newer.compareTo(older);
    }
}
