/*
 * Immutable snapshot of the today feed that TodayViewModel publishes: three item lists plus phase
 * and sourceKind numbers. Each list is copied and wrapped unmodifiable, so later changes to a
 * caller's list can't alter a published state. equals and hashCode cover all five fields, so
 * setState can skip a state equal to the current one.
 */
package app.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FeedState {
    public final List primaryItems;
    public final List pendingItems;
    public final List filteredItems;
    public final int phase;
    public final int sourceKind;

    public FeedState(List primaryItems, List pendingItems, List filteredItems, int phase, int sourceKind) {
        // A null list throws NullPointerException here, so pass an empty list instead.
        this.primaryItems = Collections.unmodifiableList(new ArrayList(primaryItems));
        this.pendingItems = Collections.unmodifiableList(new ArrayList(pendingItems));
        this.filteredItems = Collections.unmodifiableList(new ArrayList(filteredItems));
        this.phase = phase;
        this.sourceKind = sourceKind;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeedState)) return false;
        FeedState feedState = (FeedState) o;
        return primaryItems.equals(feedState.primaryItems) && pendingItems.equals(feedState.pendingItems) && filteredItems.equals(feedState.filteredItems) && phase == feedState.phase && sourceKind == feedState.sourceKind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{primaryItems, pendingItems, filteredItems, Integer.valueOf(phase), Integer.valueOf(sourceKind)});
    }
}
