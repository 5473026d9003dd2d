/*
 * Holds one snapshot of the pinned-sites file: a revision counter, the pinned entries in stored
 * order and the suppressed URLs. CommonFileStore.parseState builds it and writeState turns it back
 * into JSON. Equality, hash and text cover all three fields.
 */
package app.history2;

import java.util.List;

public final class CommonFileState {
    public final List<PinnedSite> pinned;
    /**
     * Starts at 0 when no file exists and goes up by one per write through
     * CommonFileStore.nextRevision; parsing rejects negative values.
     */
    public final long revision;
    public final List<String> suppressedUrls;

    public CommonFileState(long revision, List pinned, List suppressedUrls) {
        this.revision = revision;
        this.pinned = pinned;
        this.suppressedUrls = suppressedUrls;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommonFileState) {
                CommonFileState other = (CommonFileState) obj;
                if (this.revision != other.revision || !this.pinned.equals(other.pinned) || !this.suppressedUrls.equals(other.suppressedUrls)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int result = Long.hashCode(this.revision) * 31;
        result = (this.pinned.hashCode() + result) * 31;
        return this.suppressedUrls.hashCode() + result;
    }

    public final String toString() {
        return "CommonFileState(revision=" + this.revision + ", pinned=" + this.pinned + ", suppressedUrls=" + this.suppressedUrls + ")";
    }
}
