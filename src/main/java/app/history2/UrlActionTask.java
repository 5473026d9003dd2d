/*
 * Performs a removal on a store, with the branch chosen by mode, which each constructor fixes.
 * Mode 0, built from a CommonFileStore, unpins a URL and adds it to the suppressed list, returning
 * a RemoveResult. Mode 1, built from a HistoryStore, deletes the history item whose id equals the
 * given string and returns a HistoryRemoveResult, or fails with NOT_FOUND. Both branches read the
 * full state, filter it and write it back with the next revision.
 */
package app.history2;

import kotlin.jvm.functions.Function0;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class UrlActionTask implements Function0 {
    public final int mode;
    public final Object store;
    public final String url;

    public UrlActionTask(CommonFileStore store, String url) {
        this.mode = 0;
        this.store = store;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                CommonFileStore commonFileStore = (CommonFileStore) this.store;
                String normalizeUrl = CommonFileStore.normalizeUrl(this.url);
                CommonFileState readState = commonFileStore.readState();
                List<String> suppressed = readState.suppressedUrls;
                List<PinnedSite> pinned = readState.pinned;
                boolean wasPinned = false;
                if (!pinned.isEmpty()) {
                    Iterator<PinnedSite> iterator = pinned.iterator();
                    while (iterator.hasNext()) {
                        if (Objects.equals(iterator.next().url, normalizeUrl)) {
                            wasPinned = true;
                            break;
                        }
                    }
                }
                // A URL that is not pinned and is already suppressed needs no change, so the
                // result says so, nothing is written and the revision stays. A valid file cannot
                // have a URL both pinned and suppressed, so checking wasPinned first is enough.
                boolean alreadySuppressed = !wasPinned && suppressed.contains(normalizeUrl);
                if (alreadySuppressed) {
                    return new RemoveResult(false, true, normalizeUrl);
                }
                long nextRevision = CommonFileStore.nextRevision(readState.revision);
                ArrayList<PinnedSite> remaining = new ArrayList<>();
                for (PinnedSite entry : pinned) {
                    if (!Objects.equals(entry.url, normalizeUrl)) {
                        remaining.add(entry);
                    }
                }
                // The URL is appended after the existing suppressed entries, and the remaining
                // pinned entries keep their order.
                ArrayList<String> updatedSuppressed = new ArrayList<>(suppressed.size() + 1);
                updatedSuppressed.addAll(suppressed);
                updatedSuppressed.add(normalizeUrl);
                commonFileStore.writeState(new CommonFileState(nextRevision, remaining, updatedSuppressed));
                // alreadySuppressed is false here, since the true case returned earlier.
                return new RemoveResult(wasPinned, alreadySuppressed, normalizeUrl);
            }
            default: {
                HistoryStore historyStore = (HistoryStore) this.store;
                // An empty string is rejected before any state is read.
                if (this.url.length() == 0) {
                    throw new HistoryException(HistoryErrorCode.INVALID_ARGUMENT);
                }
                HistoryState readState = historyStore.readState();
                List<HistoryItem> items = readState.items;
                if (!items.isEmpty()) {
                    Iterator<HistoryItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        // The string is compared against item ids, not URLs. On the first match,
                        // every item with that id is filtered out and the new state is written.
                        if (Objects.equals(iterator.next().id, this.url)) {
                            long nextRevision = HistoryStore.nextRevision(readState.revision);
                            ArrayList<HistoryItem> remaining = new ArrayList<>();
                            for (HistoryItem item : items) {
                                if (!Objects.equals(item.id, this.url)) {
                                    remaining.add(item);
                                }
                            }
                            historyStore.writeState(new HistoryState(nextRevision, remaining));
                            return new HistoryRemoveResult();
                        }
                    }
                }
                // Reached when the list is empty or no id matches; nothing is written in that
                // case.
                throw new HistoryException(HistoryErrorCode.NOT_FOUND);
            }
        }
    }

    public UrlActionTask(String url, HistoryStore store) {
        this.mode = 1;
        this.url = url;
        this.store = store;
    }
}
