/*
 * Holds the result of a pin operation: the pin and whether it was newly created. Equality and
 * hashing use both fields.
 */
package app.history2;

import kotlin.jvm.internal.Intrinsics;

public final class PinResult {
    public final PinnedSite item;
    public final boolean created;

    public PinResult(final PinnedSite item, final boolean created) {
        this.item = item;
        this.created = created;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof final PinResult that)) {
            return false;
        }
        if (!Intrinsics.areEqual(item, that.item)) {
            return false;
        }
        return created == that.created;
    }

    @Override
    public int hashCode() {
        // Hash combines item then created with multiplier 31, matching the fields equals compares.
        int result = item.hashCode();
        result = result * 31 + Boolean.hashCode(created);
        return result;
    }

    @Override
    public String toString() {
        return "CommonPinResult(item=" + item + ", created=" + created + ")";
    }
}
