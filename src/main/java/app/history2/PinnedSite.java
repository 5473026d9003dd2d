/*
 * Immutable record of a pinned site with id, URL, title, pin time and last update time, using
 * value equality over all five fields.
 */
package app.history2;

import kotlin.jvm.internal.Intrinsics;

public final class PinnedSite {
    public final String id;
    public final long pinnedAtMs;
    public final String title;
    public final String url;
    public final long updatedAtMs;

    /**
     * Stores the arguments as given, with no checks on nulls or on the order of the two times.
     */
    public PinnedSite(String id, String url, String title, long pinnedAtMs, long updatedAtMs) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.pinnedAtMs = pinnedAtMs;
        this.updatedAtMs = updatedAtMs;
    }

    /* Copies the site with a new title and update time; bit 2 of mask keeps the old url. */
    public static PinnedSite copy(PinnedSite pinnedSite, String url, String title, long updatedAtMs, int mask) {
        String id = pinnedSite.id;
        String newUrl = (mask & 2) != 0 ? pinnedSite.url : url;
        long pinnedAtMs = pinnedSite.pinnedAtMs;
        return new PinnedSite(id, newUrl, title, pinnedAtMs, updatedAtMs);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PinnedSite)) {
            return false;
        }
        PinnedSite pinnedSite = (PinnedSite) other;
        return Intrinsics.areEqual(this.id, pinnedSite.id) && Intrinsics.areEqual(this.url, pinnedSite.url) && Intrinsics.areEqual(this.title, pinnedSite.title) && this.pinnedAtMs == pinnedSite.pinnedAtMs && this.updatedAtMs == pinnedSite.updatedAtMs;
    }

    @Override
    public int hashCode() {
        // Folds id, url, title, pinnedAtMs and updatedAtMs in that order with multiplier 31,
        // covering the same fields that equals compares.
        return Long.hashCode(this.updatedAtMs) + ((Long.hashCode(this.pinnedAtMs) + ((this.title.hashCode() + ((this.url.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "PinnedSite(id=" + this.id + ", url=" + this.url + ", title=" + this.title + ", pinnedAtMs=" + this.pinnedAtMs + ", updatedAtMs=" + this.updatedAtMs + ")";
    }
}
