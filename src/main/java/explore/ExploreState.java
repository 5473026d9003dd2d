/*
 * Immutable snapshot that each update replaces whole: the payload, whether requests are still
 * pending, and whether a refresh failed.
 */
package explore;

import app.data.Payload;

public final class ExploreState {
    public final Payload data;
    public final boolean hasMore;
    public final boolean isEmptyResult;

    public ExploreState(Payload payload, boolean hasMore, boolean isEmptyResult) {
        this.data = payload;
        this.hasMore = hasMore;
        this.isEmptyResult = isEmptyResult;
    }
}
