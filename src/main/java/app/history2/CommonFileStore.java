/*
 * Reads and writes the pinned-sites state as one JSON document through a StorageHelper, and checks
 * every rule on load. readState returns an empty revision-0 state when there is no text. Otherwise
 * it checks the size and passes the parsed JSON to parseState, which rebuilds a CommonFileState or
 * fails; readState logs any failure and rethrows it as a HistoryException. writeState writes a
 * state back in the same schema and enforces the same entry and size caps. Callers such as
 * StateUpdateTask and UrlActionTask read the state, derive a new one with nextRevision,
 * normalizeUrl, readTime and idGenerator, then write it.
 */
package app.history2;

import app.browser.UrlNormalizer;
import app.browser.InvalidUrlException;
import app.di.AppLog;
import kotlin.collections.CollectionsKt;
import app.storage.StorageHelper;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import org.json.JSONArray;
import org.json.JSONObject;
import validation.AppUtils;

public final class CommonFileStore {
    /**
     * Supplies the current time in milliseconds. The constructor installs TimeSupplier.INSTANCE,
     * and readTime rejects values that are not positive.
     */
    public final Function0 clock;
    public final Executor executor;
    public final StorageHelper file;
    /**
     * Supplies ids for newly pinned sites. StateUpdateTask requires each id to be a canonical UUID
     * that is not already in use, and otherwise fails with STORAGE_ERROR.
     */
    public final Function0 idGenerator;

    public CommonFileStore(File file, Executor executor) {
        TimeSupplier timeSupplier = TimeSupplier.INSTANCE;
        InstanceSupplier instanceSupplier = new InstanceSupplier(0);
        this.executor = executor;
        this.clock = timeSupplier;
        this.idGenerator = instanceSupplier;
        // The state lives at pelbenor_state/common-v1.json under the directory passed in.
        this.file = new StorageHelper(new File(file, "pelbenor_state/common-v1.json"), null);
    }

    /**
     * Returns revision plus one, so 41 becomes 42. At Long.MAX_VALUE it throws STORAGE_ERROR
     * instead of wrapping to a negative value, which parseState would reject on the next read.
     */
    public static long nextRevision(long revision) {
        if (revision != Long.MAX_VALUE) {
            return revision + 1;
        }
        throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
    }

    /**
     * Canonicalizes a URL through UrlNormalizer. A failure whose reason has ordinal 0 becomes
     * INVALID_ARGUMENT, ordinal 1 becomes UNSUPPORTED_SCHEME, and any other ordinal raises
     * NoWhenBranchMatchedException.
     */
    public static String normalizeUrl(String url) {
        try {
            return UrlNormalizer.normalize(url);
        } catch (InvalidUrlException e) {
            int ordinal = e.reason.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    throw new HistoryException(HistoryErrorCode.UNSUPPORTED_SCHEME);
                }
                throw new NoWhenBranchMatchedException();
            }
            throw new HistoryException(HistoryErrorCode.INVALID_ARGUMENT);
        }
    }

    /**
     * Checks the whole document before returning anything, so one bad field rejects the file
     * rather than yielding a partial state. Every failure goes through AppUtils.throwInvalid.
     * Pinned entries and suppressed URLs keep their array order.
     */
    public static CommonFileState parseState(JSONObject json) {
        // All four top-level keys must be present; the pinned and suppressedUrls values get their
        // type checks further down.
        if (!AppUtils.hasKeys(json, "schemaVersion", "revision", "pinned", "suppressedUrls")) {
            AppUtils.throwInvalid();
            throw null;
        }
        Object schemaVersion = json.opt("schemaVersion");
        // Only a value held as an Integer passes, and it must equal 1; any other number type fails
        // the instanceof check even when its value is 1.
        if (!(schemaVersion instanceof Integer)) {
            AppUtils.throwInvalid();
            throw null;
        }
        if (((Number) schemaVersion).intValue() != 1) {
            AppUtils.throwInvalid();
            throw null;
        }
        long revision = AppUtils.readLong("revision", json);
        if (revision < 0) {
            AppUtils.throwInvalid();
            throw null;
        }
        Object pinnedValue = json.opt("pinned");
        JSONArray pinnedArray;
        if (pinnedValue instanceof JSONArray) {
            pinnedArray = (JSONArray) pinnedValue;
        } else {
            pinnedArray = null;
        }
        if (pinnedArray == null) {
            AppUtils.throwInvalid();
            throw null;
        }
        // Caps pinned entries at 500, the same limit that writeState and StateUpdateTask enforce,
        // so files this class writes stay readable.
        if (pinnedArray.length() > 500) {
            AppUtils.throwInvalid();
            throw null;
        }
        Object suppressedValue = json.opt("suppressedUrls");
        JSONArray suppressedArray;
        if (suppressedValue instanceof JSONArray) {
            suppressedArray = (JSONArray) suppressedValue;
        } else {
            suppressedArray = null;
        }
        if (suppressedArray == null) {
            AppUtils.throwInvalid();
            throw null;
        }
        // ids and urls collect the values already seen so that duplicates fail. urls is used again
        // below to forbid a suppressed URL that is also pinned.
        Set<String> ids = new LinkedHashSet<>();
        Set<String> urls = new LinkedHashSet<>();
        ArrayList<PinnedSite> entries = new ArrayList<>(pinnedArray.length());
        int length = pinnedArray.length();
        int i = 0;
        while (i < length) {
            Object entryValue = pinnedArray.opt(i);
            JSONObject entryJson;
            if (entryValue instanceof JSONObject) {
                entryJson = (JSONObject) entryValue;
            } else {
                entryJson = null;
            }
            if (entryJson == null) {
                AppUtils.throwInvalid();
                throw null;
            }
            if (!AppUtils.hasKeys(entryJson, "id", "url", "title", "pinnedAtMs", "updatedAtMs")) {
                AppUtils.throwInvalid();
                throw null;
            }
            String id = AppUtils.readString("id", entryJson);
            try {
                // An id must parse as a UUID and match its canonical text, ignoring case.
                // Uppercase hex passes, but a short form such as 1-1-1-1-1 fails, because
                // fromString expands it to 00000001-0001-0001-0001-000000000001.
                String canonical = UUID.fromString(id).toString();
                if (!canonical.equalsIgnoreCase(id)) {
                    AppUtils.throwInvalid();
                    throw null;
                }
            } catch (IllegalArgumentException e) {
                AppUtils.throwInvalid();
                throw null;
            }
            String url = AppUtils.readString("url", entryJson);
            String normalized;
            try {
                normalized = UrlNormalizer.normalize(url);
            } catch (InvalidUrlException e) {
                AppUtils.throwInvalid();
                throw null;
            }
            // The stored URL must already be in normalized form, because the tasks find entries by
            // comparing normalized strings with equals. A URL the normalizer would change counts
            // as invalid.
            if (!Objects.equals(normalized, url) || !ids.add(id) || !urls.add(url)) {
                AppUtils.throwInvalid();
                throw null;
            }
            String title = AppUtils.readString("title", entryJson);
            if (title.length() > 512) {
                AppUtils.throwInvalid();
                throw null;
            }
            long pinnedAtMs = AppUtils.readLong("pinnedAtMs", entryJson);
            long updatedAtMs = AppUtils.readLong("updatedAtMs", entryJson);
            // Timestamps must be positive, and updatedAtMs may not come before pinnedAtMs. Equal
            // values are allowed, which is what a freshly pinned entry carries.
            if (pinnedAtMs <= 0 || updatedAtMs < pinnedAtMs) {
                AppUtils.throwInvalid();
                throw null;
            }
            entries.add(new PinnedSite(id, url, title, pinnedAtMs, updatedAtMs));
            i++;
        }
        ArrayList<String> suppressedUrls = new ArrayList<>(suppressedArray.length());
        Set<String> seenSuppressed = new LinkedHashSet<>();
        int length2 = suppressedArray.length();
        int i2 = 0;
        while (i2 < length2) {
            Object urlValue = suppressedArray.opt(i2);
            String str;
            if (urlValue instanceof String) {
                str = (String) urlValue;
            } else {
                str = null;
            }
            // Each suppressed entry must be a JSON string; numbers, objects or nulls fail here.
            if (str == null) {
                AppUtils.throwInvalid();
                throw null;
            }
            String normalized;
            try {
                normalized = UrlNormalizer.normalize(str);
            } catch (InvalidUrlException e) {
                AppUtils.throwInvalid();
                throw null;
            }
            // A suppressed URL must be canonical, unique and not pinned at the same time.
            if (!Objects.equals(normalized, str) || !seenSuppressed.add(str) || urls.contains(str)) {
                AppUtils.throwInvalid();
                throw null;
            }
            suppressedUrls.add(str);
            i2++;
        }
        return new CommonFileState(revision, entries, suppressedUrls);
    }

    /**
     * Reads the clock and returns its value as a long. A zero or negative reading raises
     * STORAGE_ERROR, so no entry gets a non-positive timestamp that parseState would reject.
     */
    public final long readTime() {
        Object value = this.clock.invoke();
        Long l = (Long) (((Number) value).longValue() <= 0 ? null : value);
        if (l == null) {
            throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
        }
        return l;
    }

    /**
     * When no text is stored, the result is an empty state at revision 0, so the first write
     * produces revision 1.
     */
    public final CommonFileState readState() {
        String readStateText = this.file.readStateText();
        if (readStateText == null) {
            return new CommonFileState(0L, CollectionsKt.emptyList(), CollectionsKt.emptyList());
        }
        Charset UTF_8 = StandardCharsets.UTF_8;
        byte[] bytes = readStateText.getBytes(UTF_8);
        // The limit counts UTF-8 bytes, not characters, matching the check in writeState; 2097152
        // bytes is 2 MiB.
        if (bytes.length > 2097152) {
            AppLog.logError("storage", "common.parse", "DATA_CORRUPTED", null);
            throw new HistoryException(HistoryErrorCode.DATA_CORRUPTED);
        }
        // A validation error keeps its own code and is logged under it. Any other throwable from
        // parsing is logged and reported as DATA_CORRUPTED.
        try {
            return parseState(AppUtils.parseJson(readStateText));
        } catch (HistoryException e) {
            AppLog.logError("storage", "common.parse", e.code.name(), e);
            throw e;
        } catch (Throwable th) {
            AppLog.logError("storage", "common.parse", "DATA_CORRUPTED", th);
            throw new HistoryException(HistoryErrorCode.DATA_CORRUPTED);
        }
    }

    /**
     * Writes the state with schemaVersion 1 and the same keys parseState requires. The caps are
     * checked on the finished bytes, so an oversized state raises STORAGE_ERROR and nothing is
     * written.
     */
    public final void writeState(CommonFileState state) {
        try {
            JSONArray pinnedArray = new JSONArray();
            for (PinnedSite historyEntry : state.pinned) {
                pinnedArray.put(new JSONObject().put("id", historyEntry.id).put("url", historyEntry.url).put("title", historyEntry.title).put("pinnedAtMs", historyEntry.pinnedAtMs).put("updatedAtMs", historyEntry.updatedAtMs));
            }
            JSONArray suppressedArray = new JSONArray();
            for (String str : state.suppressedUrls) {
                suppressedArray.put(str);
            }
            String text = new JSONObject().put("schemaVersion", 1).put("revision", state.revision).put("pinned", pinnedArray).put("suppressedUrls", suppressedArray).toString();
            Charset UTF_8 = StandardCharsets.UTF_8;
            byte[] bytes = text.getBytes(UTF_8);
            if (state.pinned.size() > 500 || bytes.length > 2097152) {
                throw new HistoryException(HistoryErrorCode.STORAGE_ERROR);
            }
            this.file.writeStateFile(bytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, including checked JSON exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
