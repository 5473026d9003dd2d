/*
 * Runs one read-modify-write step on a store, with the branch chosen by mode when invoked. Mode 0
 * pins a URL with a title in a CommonFileStore. It adds a new PinnedSite or updates the one with
 * the same normalized URL, removes that URL from the suppressed list and returns a PinResult. Any
 * other mode records a visit in a HistoryStore: it puts a fresh item for the URL first in place of
 * the old one, sorts the list, cuts it to 500 and returns the new HistoryItem. Each branch reads
 * the state, checks all inputs, derives the next revision and writes the whole state once at the
 * end.
 */
package app.history2;

import app.browser.UrlNormalizer;
import app.browser.InvalidUrlException;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import sdk.helper.SdkUtils;

public final class StateUpdateTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 casts store to CommonFileStore, and every other value casts
     * it to HistoryStore, so a store of the other type fails with ClassCastException.
     */
    public final int mode;
    public final Object store;
    public final String title;
    public final String url;

    public StateUpdateTask(Object store, String title, String url, int mode) {
        this.mode = mode;
        this.store = store;
        this.title = title;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                CommonFileStore commonFileStore = (CommonFileStore) this.store;
                String title = this.title;
                // Titles over 512 characters are rejected before any read, matching the limit
                // parseState applies to stored titles.
                if (title.length() > 512) {
                    throw new HistoryException(HistoryErrorCode.INVALID_ARGUMENT);
                }
                // URL errors come out of normalizeUrl as INVALID_ARGUMENT or UNSUPPORTED_SCHEME
                // before the file is read.
                String normalizeUrl = CommonFileStore.normalizeUrl(this.url);
                CommonFileState readState = commonFileStore.readState();
                List<PinnedSite> pinned = readState.pinned;
                Iterator<PinnedSite> iterator = pinned.iterator();
                PinnedSite existing;
                while (true) {
                    if (iterator.hasNext()) {
                        PinnedSite next = iterator.next();
                        // Matching uses the normalized URL, so two spellings that normalize alike
                        // update the same entry.
                        if (Objects.equals(next.url, normalizeUrl)) {
                            existing = next;
                            break;
                        }
                    } else {
                        existing = null;
                        break;
                    }
                }
                HistoryErrorCode storageError = HistoryErrorCode.STORAGE_ERROR;
                // The 500-entry cap only blocks adding; updating an existing entry is still
                // allowed when the list is full.
                if (existing == null && pinned.size() >= 500) {
                    throw new HistoryException(storageError);
                }
                long readTime = commonFileStore.readTime();
                PinnedSite updated;
                if (existing == null) {
                    LinkedHashSet<String> ids = new LinkedHashSet<>();
                    for (PinnedSite it : pinned) {
                        ids.add(it.id);
                    }
                    String newId;
                    try {
                        // A generated id must be a canonical UUID that no other pinned entry uses.
                        // A failing generator, a malformed id or a collision all become
                        // STORAGE_ERROR, since parseState would reject the resulting file.
                        newId = (String) commonFileStore.idGenerator.invoke();
                    } catch (Throwable e) {
                        throw new HistoryException(storageError);
                    }
                    try {
                        String canonical = UUID.fromString(newId).toString();
                        if (!canonical.equalsIgnoreCase(newId)) {
                            throw new HistoryException(storageError);
                        }
                    } catch (IllegalArgumentException e) {
                        throw new HistoryException(storageError);
                    }
                    if (ids.contains(newId)) {
                        throw new HistoryException(storageError);
                    }
                    // A new entry gets the same time for pinnedAtMs and updatedAtMs, which
                    // parseState accepts.
                    updated = new PinnedSite(newId, normalizeUrl, title, readTime, readTime);
                } else {
                    // updatedAtMs must keep rising. If the clock has not moved past the stored
                    // value, the next millisecond is used: stored 1000 with clock 990 gives 1001.
                    // At Long.MAX_VALUE there is no next value, so STORAGE_ERROR is thrown.
                    long lastUpdated = existing.updatedAtMs;
                    if (readTime <= lastUpdated) {
                        if (lastUpdated == Long.MAX_VALUE) {
                            throw new HistoryException(storageError);
                        }
                        readTime = lastUpdated + 1;
                    }
                    updated = PinnedSite.copy(existing, null, title, readTime, 11);
                }
                ArrayList<PinnedSite> entries;
                // New entries go at the end. An update replaces its entry in place, matched by id,
                // so the order of the other entries is kept.
                if (existing == null) {
                    entries = new ArrayList<>(pinned.size() + 1);
                    entries.addAll(pinned);
                    entries.add(updated);
                } else {
                    entries = new ArrayList<>(pinned.size());
                    for (PinnedSite entry : pinned) {
                        if (Objects.equals(entry.id, existing.id)) {
                            entry = updated;
                        }
                        entries.add(entry);
                    }
                }
                // The revision is derived only after every check has passed, and nothing is
                // written until the final writeState.
                long nextRevision = CommonFileStore.nextRevision(readState.revision);
                ArrayList<String> suppressed = new ArrayList<>();
                // The URL must be dropped from the suppressed list, because parseState rejects a
                // URL that is both pinned and suppressed.
                for (String suppressedUrl : readState.suppressedUrls) {
                    if (!Objects.equals(suppressedUrl, normalizeUrl)) {
                        suppressed.add(suppressedUrl);
                    }
                }
                commonFileStore.writeState(new CommonFileState(nextRevision, entries, suppressed));
                // The flag is true when a new entry was created and false when an existing one was
                // updated.
                return new PinResult(updated, existing == null);
            }
            default: {
                HistoryStore historyStore = (HistoryStore) this.store;
                String url = this.url;
                String title = this.title;
                int length = title.length();
                HistoryErrorCode historyErrorCode = HistoryErrorCode.INVALID_ARGUMENT;
                // Uses the same 512-character title limit as the pin branch. The error code
                // variable starts as INVALID_ARGUMENT and is reused for URL failures.
                if (length > 512) {
                    throw new HistoryException(historyErrorCode);
                }
                String normalized;
                try {
                    normalized = UrlNormalizer.normalize(url);
                } catch (InvalidUrlException e) {
                    // Mirrors CommonFileStore.normalizeUrl: ordinal 0 keeps INVALID_ARGUMENT,
                    // ordinal 1 switches to UNSUPPORTED_SCHEME, and any other ordinal raises
                    // NoWhenBranchMatchedException.
                    int ordinal = e.reason.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        historyErrorCode = HistoryErrorCode.UNSUPPORTED_SCHEME;
                    }
                    throw new HistoryException(historyErrorCode);
                }
                HistoryState readState = historyStore.readState();
                List<HistoryItem> items = readState.items;
                // Here the clock is read directly rather than through a helper; a non-positive
                // reading raises STORAGE_ERROR.
                long visitedAt = ((Number) historyStore.clock.invoke()).longValue();
                HistoryErrorCode storageError = HistoryErrorCode.STORAGE_ERROR;
                if (visitedAt <= 0) {
                    throw new HistoryException(storageError);
                }
                // Visits must be strictly newer than the most recent stored one.
                HistoryItem latest = items.isEmpty() ? null : items.get(0);
                if (latest != null) {
                    long lastVisited = latest.visitedAtMs;
                    // The first item is taken as the newest visit. With a newest visit of 5000 and
                    // a clock of 4990, the visit is stored at 5001.
                    if (visitedAt <= lastVisited) {
                        if (lastVisited == Long.MAX_VALUE) {
                            throw new HistoryException(storageError);
                        }
                        visitedAt = lastVisited + 1;
                    }
                }
                Iterator<HistoryItem> iterator = items.iterator();
                HistoryItem existing;
                while (true) {
                    if (iterator.hasNext()) {
                        HistoryItem next = iterator.next();
                        if (Objects.equals(next.url, normalized)) {
                            existing = next;
                            break;
                        }
                    } else {
                        existing = null;
                        break;
                    }
                }
                String id;
                // An item already stored for this URL keeps its id, so revisiting a page leaves
                // its id unchanged. Otherwise a new id comes from the store's counter.
                if (existing == null || (id = existing.id) == null) {
                    LinkedHashSet<String> ids = new LinkedHashSet<>();
                    for (HistoryItem it : items) {
                        ids.add(it.id);
                    }
                    try {
                        id = (String) historyStore.counter.invoke();
                    } catch (Throwable e) {
                        throw new HistoryException(storageError);
                    }
                    // Any HistoryException raised by the UUID check, whatever its code, is
                    // replaced by STORAGE_ERROR, and so is an id already in use.
                    try {
                        try {
                            String canonical = UUID.fromString(id).toString();
                            if (!canonical.equalsIgnoreCase(id)) {
                                SdkUtils.throwDataCorrupted();
                                throw null;
                            }
                        } catch (IllegalArgumentException e) {
                            SdkUtils.throwDataCorrupted();
                            throw null;
                        }
                    } catch (HistoryException e) {
                        throw new HistoryException(storageError);
                    }
                    if (ids.contains(id)) {
                        throw new HistoryException(storageError);
                    }
                }
                HistoryItem historyItem = new HistoryItem(id, normalized, title, visitedAt);
                List builder = new ArrayList(10);
                // The new item goes first and every older item with the same URL is dropped, so
                // each URL appears at most once.
                builder.add(historyItem);
                ArrayList<HistoryItem> others = new ArrayList<>();
                for (HistoryItem item : items) {
                    if (!Objects.equals(item.url, normalized)) {
                        others.add(item);
                    }
                }
                builder.addAll(others);
                builder = Collections.unmodifiableList(builder);
                Comparator comparator = new VisitedAtComparator();
                List sorted;
                // Lists of zero or one item are copied unsorted; longer lists are sorted as an
                // array copy with VisitedAtComparator.
                if (builder.size() <= 1) {
                    sorted = CollectionsKt.toList(builder);
                } else {
                    Object[] array = builder.toArray(new Object[0]);
                    if (array.length > 1) {
                        Arrays.sort(array, comparator);
                    }
                    sorted = Arrays.asList(array);
                }
                // Keep at most the first 500 entries.
                List limited;
                // Truncation follows the sort, so 501 sorted items lose only the last one in
                // comparator order.
                if (500 < sorted.size()) {
                    ArrayList taken = new ArrayList<>(500);
                    Iterator sortedIterator = sorted.iterator();
                    int count = 0;
                    while (sortedIterator.hasNext()) {
                        taken.add(sortedIterator.next());
                        if (++count == 500) {
                            break;
                        }
                    }
                    int size = taken.size();
                    if (size != 0) {
                        if (size != 1) {
                            limited = taken;
                        } else {
                            limited = Collections.singletonList(taken.get(0));
                        }
                    } else {
                        limited = CollectionsKt.emptyList();
                    }
                } else {
                    limited = CollectionsKt.toList(sorted);
                }
                // The revision comes from HistoryStore.nextRevision, and the trimmed list replaces
                // the whole stored list in one write.
                long nextRevision = HistoryStore.nextRevision(readState.revision);
                historyStore.writeState(new HistoryState(nextRevision, limited));
                return historyItem;
            }
        }
    }
}
