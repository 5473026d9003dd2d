/*
 * Loads and saves the visit history as one JSON document through a StorageHelper and validates
 * every field on load. readState returns an empty revision-0 state when no text comes back.
 * Otherwise it parses the text and checks it with parseState, logging any failure and surfacing it
 * as a HistoryException. writeState serializes a state into the same schemaVersion 1 layout that
 * parseState accepts. nextRevision gives the successor revision and refuses to go past
 * Long.MAX_VALUE.
 */
package app.history2;

import java.io.File;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.browser.UrlNormalizer;
import app.browser.InvalidUrlException;
import app.di.AppLog;
import kotlin.jvm.functions.Function0;
import sdk.helper.SdkUtils;
import app.storage.StorageHelper;
import validation.AppUtils;

/**
 * Reads and writes the history document at pelbenor_state/history-v1.json under the given
 * directory. The random sessionToken differs for each instance, so page tokens never carry over
 * between instances.
 */
public final class HistoryStore {
    public final Function0 clock;
    public final Function0 counter;
    public final BigInteger generation;
    public final Executor executor;
    public final StorageHelper stateFile;
    public final String sessionToken = UUID.randomUUID().toString();

    /**
     * The generation is set to zero here and cannot change afterwards, since the field is final.
     */
    public HistoryStore(File file, Executor ioExecutor) {
        WallClock clock = WallClock.INSTANCE;
        InstanceSupplier counter = new InstanceSupplier(1);
        this.executor = ioExecutor;
        this.clock = clock;
        this.counter = counter;
        this.stateFile = new StorageHelper(new File(file, "pelbenor_state/history-v1.json"), null);
        this.generation = BigInteger.ZERO;
    }

    /**
     * Example: 5 gives 6, while Long.MAX_VALUE fails with STORAGE_ERROR instead of wrapping to a
     * negative revision that parseState would reject.
     */
    public static long nextRevision(long j) {
        if (j == Long.MAX_VALUE) {
            throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
        }
        return 1 + j;
    }

    /* Validates the stored document; throwDataCorrupted() always throws. */
    public static HistoryState parseState(JSONObject object) {
        // All three top-level keys must be present before any of them is read.
        if (!AppUtils.hasKeys(object, "schemaVersion", "revision", "items")) {
            SdkUtils.throwDataCorrupted();
            throw null;
        }
        Object schemaVersion = object.opt("schemaVersion");
        if (!(schemaVersion instanceof Integer)) {
            SdkUtils.throwDataCorrupted();
            throw null;
        }
        if (((Number) schemaVersion).intValue() != 1) {
            SdkUtils.throwDataCorrupted();
            throw null;
        }
        long revision = SdkUtils.getLong("revision", object);
        if (revision < 0L) {
            SdkUtils.throwDataCorrupted();
            throw null;
        }
        Object rawItems = object.opt("items");
        JSONArray array = rawItems instanceof JSONArray ? (JSONArray) rawItems : null;
        if (array == null) {
            SdkUtils.throwDataCorrupted();
            throw null;
        }
        // A stored list longer than 500 items is rejected as corrupted.
        if (array.length() > 500) {
            SdkUtils.throwDataCorrupted();
            throw null;
        }
        // Insertion-ordered sets record the ids and URLs already seen; add returns false on a
        // repeat, and the duplicate check below relies on that.
        Set<String> ids = new LinkedHashSet<>();
        Set<String> urls = new LinkedHashSet<>();
        ArrayList<HistoryItem> items = new ArrayList<>(array.length());
        int length = array.length();
        // Starts at the largest long so that the first item's timestamp always passes the ordering
        // check.
        long previousVisitedAtMs = Long.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            Object entry = array.opt(i);
            JSONObject itemObject = entry instanceof JSONObject ? (JSONObject) entry : null;
            if (itemObject == null) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            if (!AppUtils.hasKeys(itemObject, "id", "url", "title", "visitedAtMs")) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            String id = SdkUtils.requireString("id", itemObject);
            try {
                // The round trip through UUID rejects ids that are not in canonical form, such as
                // one with leading zeros omitted. The case-insensitive compare still accepts
                // upper-case hex.
                String canonicalId = UUID.fromString(id).toString();
                if (canonicalId == null || !canonicalId.equalsIgnoreCase(id)) {
                    SdkUtils.throwDataCorrupted();
                    throw null;
                }
            } catch (IllegalArgumentException e) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            String url = SdkUtils.requireString("url", itemObject);
            String normalizedUrl;
            try {
                normalizedUrl = UrlNormalizer.normalize(url);
            } catch (InvalidUrlException e) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            // Stored URLs must already be normalized, and ids and URLs must be unique.
            if (!Intrinsics.areEqual(normalizedUrl, url) || !urls.add(url) || !ids.add(id)) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            String title = SdkUtils.requireString("title", itemObject);
            // Titles longer than 512 UTF-16 chars are rejected.
            if (title.length() > 512) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            long visitedAtMs = SdkUtils.getLong("visitedAtMs", itemObject);
            // Items must be positive and sorted newest first.
            if (visitedAtMs <= 0L || visitedAtMs > previousVisitedAtMs) {
                SdkUtils.throwDataCorrupted();
                throw null;
            }
            items.add(new HistoryItem(id, url, title, visitedAtMs));
            // Remembering the last timestamp lets the next item be equal or older but never newer;
            // for example, 300 after 200 fails.
            previousVisitedAtMs = visitedAtMs;
        }
        return new HistoryState(revision, items);
    }

    public final HistoryState readState() {
        String readStateText = this.stateFile.readStateText();
        // When no text is returned, the store reads as empty at revision 0 instead of failing.
        if (readStateText == null) {
            return new HistoryState(0L, CollectionsKt.emptyList());
        }
        try {
            return parseState(AppUtils.parseObject(readStateText));
        } catch (HistoryException e) {
            Object sanitizer = AppLog.sanitizer;
            AppLog.logError("storage", "history.parse", e.code.name(), e);
            throw e;
        } catch (Throwable th) {
            // Any other throwable from parsing is logged under DATA_CORRUPTED and replaced by a
            // HistoryException with that code.
            AppLog.logError("storage", "history.parse", "DATA_CORRUPTED", th);
            throw new HistoryException(HistoryErrorCode.DATA_CORRUPTED);
        }
    }

    @SuppressWarnings("unchecked")
    public final void writeState(HistoryState newState) {
        try {
            JSONArray jSONArray = new JSONArray();
            Iterator<HistoryItem> it = ((List<HistoryItem>) newState.items).iterator();
            while (it.hasNext()) {
                HistoryItem next = it.next();
                jSONArray.put(new JSONObject().put("id", next.id).put("url", next.url).put("title", next.title).put("visitedAtMs", next.visitedAtMs));
            }
            String jSONObject = new JSONObject().put("schemaVersion", 1).put("revision", newState.revision).put("items", jSONArray).toString();
            byte[] bytes = jSONObject.getBytes(StandardCharsets.UTF_8);
            this.stateFile.writeStateFile(bytes);
        } catch (Throwable th) {
            // Rethrows the original throwable, checked ones included, without wrapping it in a
            // HistoryException.
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
