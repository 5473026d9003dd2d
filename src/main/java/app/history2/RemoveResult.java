/*
 * Describes the outcome of a remove: whether an item was removed, whether the remove had already
 * been applied, and the URL now suppressed. Two results are equal only when all three fields
 * match.
 */
package app.history2;

import kotlin.jvm.internal.Intrinsics;

public final class RemoveResult {
    public final boolean removed;
    public final boolean alreadyApplied;
    public final String suppressedUrl;

    public RemoveResult(
            final boolean removed,
            final boolean alreadyApplied,
            final String suppressedUrl) {
        this.removed = removed;
        this.alreadyApplied = alreadyApplied;
        this.suppressedUrl = suppressedUrl;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof final RemoveResult that)) {
            return false;
        }
        // Fields are compared in declaration order. suppressedUrl goes through
        // Intrinsics.areEqual, which treats two nulls as equal.
        if (removed != that.removed) {
            return false;
        }
        if (alreadyApplied != that.alreadyApplied) {
            return false;
        }
        if (!Intrinsics.areEqual(suppressedUrl, that.suppressedUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines removed, alreadyApplied and suppressedUrl in that order with multiplier 31,
        // mirroring the fields equals checks.
        int result = Boolean.hashCode(removed);
        result = result * 31 + Boolean.hashCode(alreadyApplied);
        result = result * 31 + suppressedUrl.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CommonRemoveResult(removed=" + removed + ", alreadyApplied=" + alreadyApplied + ", suppressedUrl=" + suppressedUrl + ")";
    }
}
