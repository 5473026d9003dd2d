package sorting;

import app.data.ItemStatus;

import java.util.Comparator;

/**
 * Orders list rows by kind. Kind 2 orders downloads newest first: by the last-modified time the
 * download row carries (ItemStatus.lastAccess), then by the larger download id.
 */
public final class KindComparator implements Comparator {
    public final int kind;

    public KindComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        ItemStatus first = (ItemStatus) a;
        ItemStatus second = (ItemStatus) b;
        int byTime = Long.compare(second.lastAccess, first.lastAccess);
        return byTime != 0 ? byTime : Long.compare(second.id, first.id);
    }
}
