/*
 * Value object for a pin snapshot: the pinned list, the suppressed URLs and a revision number.
 * equals, hashCode and toString all cover these three fields.
 */
package app.history2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PinnedState {
    public final List pinned;
    public final List suppressedUrls;
    public final long revision;

    /**
     * The revision comes first in the argument order, unlike the field order, so callers must pass
     * it before the two lists.
     */
    public PinnedState(
            final long revision,
            final List pinned,
            final List suppressedUrls) {
        this.pinned = pinned;
        this.suppressedUrls = suppressedUrls;
        this.revision = revision;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof final PinnedState that)) {
            return false;
        }
        if (!Intrinsics.areEqual(pinned, that.pinned)) {
            return false;
        }
        if (!Intrinsics.areEqual(suppressedUrls, that.suppressedUrls)) {
            return false;
        }
        return revision == that.revision;
    }

    @Override
    public int hashCode() {
        // Hashes pinned, then suppressedUrls, then revision, each step multiplying by 31. Equal
        // states therefore hash equally, since equals compares the same three fields.
        int result = pinned.hashCode();
        result = result * 31 + suppressedUrls.hashCode();
        result = result * 31 + Long.hashCode(revision);
        return result;
    }

    @Override
    public String toString() {
        return "CommonState(pinned=" + pinned + ", suppressedUrls=" + suppressedUrls + ", revision=" + revision + ")";
    }
}
