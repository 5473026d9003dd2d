/*
 * Checks that VisitedAtComparator sorts history newest first and reports equal times as 0. The
 * timestamps lie far outside the small-value Long cache, so they compare equal only if compared by
 * value. List.sort is stable, so mid stays ahead of same, as in the input.
 */
package app.history2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VisitedAtComparatorTest {
    @Test
    public void historyIsOrderedNewestFirstWhateverTheBoxing() {
        HistoryItem old = new HistoryItem("1", "https://a.example/", "A", 1_000L);
        HistoryItem mid = new HistoryItem("2", "https://b.example/", "B", 1_700_000_000_000L);
        HistoryItem same = new HistoryItem("3", "https://c.example/", "C", 1_700_000_000_000L);
        HistoryItem recent = new HistoryItem("4", "https://d.example/", "D", 1_800_000_000_000L);
        List<HistoryItem> items = new ArrayList<>(Arrays.asList(old, mid, recent, same));
        items.sort(new VisitedAtComparator());
        assertEquals(Arrays.asList(recent, mid, same, old), items);
        assertEquals(0, new VisitedAtComparator().compare(mid, same));
    }
}
