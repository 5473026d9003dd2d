/*
 * Edits one pinned site's URL and/or title in a CommonFileStore. It reads the whole state, checks
 * the arguments against it and builds the updated pin with a later timestamp. It then writes a new
 * state with the next revision and returns the updated pin in a CommonUpdateResult. Bad input
 * throws HistoryException before anything is written: INVALID_ARGUMENT for an empty id, no URL and
 * no title, a title over 512 characters, or a URL another pin already uses. NOT_FOUND is thrown
 * when no pin has the id, and STORAGE_ERROR when the timestamp cannot move forward.
 */
package app.history2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class PinItemOperation implements Function0 {
    public final String itemId;
    public final String url;
    public final String title;
    public final CommonFileStore store;

    public PinItemOperation(
            final String itemId,
            final String url,
            final String title,
            final CommonFileStore store) {
        this.itemId = itemId;
        this.url = url;
        this.title = title;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        String itemId = this.itemId;
        HistoryErrorCode invalidArgument = HistoryErrorCode.INVALID_ARGUMENT;
        int length = itemId.length();

        Object item = null;
        // An empty id, or a call with both URL and title null, falls through to the
        // INVALID_ARGUMENT throw at the end.
        if (length != 0) {
            String url = this.url;
            String title = this.title;
            CommonFileState state;
            if (url != null || title != null) {
                if (title != null && title.length() > 512) {
                    throw new HistoryException(invalidArgument);
                }

                CommonFileStore store = this.store;
                state = store.readState();

                List pinned = state.pinned;
                Iterator iterator = pinned.iterator();
                while (iterator.hasNext()) {
                    Object candidate = iterator.next();
                    PinnedSite pinnedSite = (PinnedSite) candidate;
                    if (Intrinsics.areEqual(pinnedSite.id, itemId)) {
                        item = candidate;
                        break;
                    }
                }
                Object pinnedSite2 = item;
                PinnedSite existing = (PinnedSite) pinnedSite2;
                if (existing == null) {
                    throw new HistoryException(HistoryErrorCode.NOT_FOUND);
                }

                String existingUrl;
                // Keeps the pin's current URL when no URL is given or normalization yields null.
                if (url == null || (existingUrl = CommonFileStore.normalizeUrl(url)) == null) {
                    existingUrl = existing.url;
                }
                // Rejects the URL if any other pin already has it. The edited pin is skipped, so
                // keeping its own URL passes.
                if (!(((Collection) pinned).isEmpty())) {
                    Iterator iterator2 = ((Iterable) pinned).iterator();
                    do {
                        if (!iterator2.hasNext()) {
                            break;
                        }
                        PinnedSite pinnedSite3 = (PinnedSite) iterator2.next();
                        if (!Intrinsics.areEqual(pinnedSite3.id, itemId)) {
                            if (Intrinsics.areEqual(pinnedSite3.url, existingUrl)) {
                                throw new HistoryException(invalidArgument);
                            }
                        }
                    } while (true);
                }

                String existingTitle;
                if (title != null) {
                    existingTitle = title;
                } else {
                    existingTitle = existing.title;
                }
                // The timestamp must strictly increase. With a stored 1000, a clock reading of 990
                // gives 1001 and 1500 gives 1500. At Long.MAX_VALUE, adding one would overflow, so
                // the edit is refused instead.
                long timeMs = existing.updatedAtMs;
                long timeMs2 = store.readTime();
                long timeMs3;
                if (timeMs2 <= timeMs) {
                    if (timeMs == Long.MAX_VALUE) {
                        throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
                    }
                    timeMs3 = timeMs + 1L;
                } else {
                    timeMs3 = timeMs2;
                }

                PinnedSite updated = PinnedSite.copy(existing, existingUrl, existingTitle, timeMs3, 9);
                long revision = CommonFileStore.nextRevision(state.revision);
                // Rebuilds the pin list in its original order, with only the entry carrying this
                // id replaced.
                List updates = new ArrayList(((List) pinned).size());
                for (Object o : ((Iterable) pinned)) {
                    PinnedSite currentPin = (PinnedSite) o;
                    PinnedSite result = (PinnedSite) (Intrinsics.areEqual(currentPin.id, itemId) ? updated : currentPin);
                    updates.add(result);
                }
                // Drops the final URL from the suppressed list, so a pinned URL is no longer
                // listed as suppressed.
                Collection suppressed = state.suppressedUrls;
                ArrayList list1 = new ArrayList();
                for (Object o : ((Iterable) suppressed)) {
                    String u = (String) o;
                    if (!Intrinsics.areEqual(u, existingUrl)) {
                        list1.add(o);
                    }
                }
                CommonFileState newState = new CommonFileState(revision, updates, list1);
                // The write happens only after every check has passed, so a rejected edit leaves
                // the stored state unchanged.
                store.writeState(newState);
                return new CommonUpdateResult(updated);
            }
        }

        throw new HistoryException(invalidArgument);
    }
}
