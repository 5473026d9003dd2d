/*
 * Background jobs for several caches and screens, where each run picks its work from kind and
 * casts first, second and third to the types that case expects. Most cases follow one pattern: do
 * the blocking work, such as a file read or delete, a download query or a preferences commit, and
 * then act only while a shared AtomicBoolean is still false, so the callback is skipped once that
 * flag is set. Cases 11 and 14 instead claim the flag with compareAndSet, so at most one delivery
 * happens per flag. Cases 2, 6 and 8 start network fetches whose listeners receive the cache, the
 * callback and any cached value. Case 4 closes a pending icon load with no data.
 */
package app.auth;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.AtomicFile;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.pelbenor.ActionChip;
import app.api.CancellableRequest;
import app.applock.AppLockConfig;
import app.applock.AppLockStore;
import app.browser.ui.RequestQueue;
import app.data.BookmarkStore;
import app.data.Payload;
import app.data.PasswordInfo;
import app.data.Token;
import app.di.AppLog;
import lists.ListPresenter;
import app.feedback.FeedbackResultConsumer;
import app.search.FeedCallback;
import app.settings3.SettingsFragment;
import app.startpage.SiteLoadCallback;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;
import callbacks2.ResultListener;
import explore.ResultCallback;
import sdk.helper.SdkUtils;
import sorting.KindComparator;
import validation.AppUtils;

/**
 * Runs one of several jobs chosen by kind; what first, second and third hold depends on kind, and
 * any kind without its own case does nothing.
 */
public final class BackgroundTask2 implements Runnable {
    /**
     * Selects the case in run(); the three-argument constructor at the bottom always sets it to
     * 14.
     */
    public final int kind;
    /**
     * The types of these three fields depend on kind. Each case casts them, so a mismatched object
     * fails with ClassCastException only when run() executes.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Callers must pair kind with objects whose types match what that case casts them to.
     */
    public BackgroundTask2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        // Every case ends with return, so no case falls through into the next.
        switch (kind) {
            // Loads today's catalog from the on-disk cache. It falls back to the bootstrap's
            // "today" object when the file is absent, too large or fails to parse.
            case 0: {
            TodayCache cache = (TodayCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            FeedCallback callback = (FeedCallback) third;
            try {
                AtomicFile file = cache.file;
                byte[] body;
                try {
                    // A missing file reports length 0, so it passes this check and then fails in
                    // readFully; the catch below turns that into a null body. Files larger than
                    // TODAY_CACHE_MAX are never read.
                    if (file != null && file.getBaseFile().length() <= TodayCache.TODAY_CACHE_MAX) {
                        body = file.readFully();
                        // The parse here only validates the body, so a file that fails it is
                        // treated as absent and the fallback is tried.
                        TodayCache.parseCatalog(body);
                    } else {
                        body = null;
                    }
                } catch (Exception e) {
                    body = null;
                }
                if (body == null) {
                    QrSymbolDecoder fallback = cache.fallback;
                    if (fallback != null) {
                        JSONObject bootstrap = fallback.loadBootstrap();
                        JSONObject today = bootstrap == null ? null : bootstrap.optJSONObject("today");
                        // The fallback is re-serialized to bytes so it goes through the same
                        // parseCatalog checks as the file.
                        body = today != null ? today.toString().getBytes(StandardCharsets.UTF_8) : null;
                    }
                }
                // When neither source is usable, body is null and parseCatalog throws, which leads
                // to onFailure below.
                List result = TodayCache.parseCatalog(body);
                if (!active.get()) {
                    callback.onResult(result);
                }
            } catch (Exception e) {
                if (!active.get()) {
                    callback.onFailure();
                }
            }
            return;
        }
            // Deletes today's cache file and reports success only if the base file no longer
            // exists. A cache with no file also counts as success.
            case 1: {
            TodayCache cache = (TodayCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ActionChip callback = (ActionChip) third;
            AtomicFile file = cache.file;
            if (file != null) {
                file.delete();
            }
            if (!active.get()) {
                if (file != null && file.getBaseFile().exists()) {
                    callback.onComplete(false);
                } else {
                    callback.onComplete(true);
                }
            }
            return;
        }
            // Looks up a site icon for host in three places: the memory cache, then the disk file,
            // then the bootstrap icons. A network fetch starts when nothing fresh was found.
            case 2: {
            DiskCache cache = (DiskCache) first;
            OnceBytesCallback callback = (OnceBytesCallback) second;
            String host = (String) third;
            HashMap pending = cache.pending;
            QrSymbolDecoder fallback = cache.legacyCache;
            // Nothing happens if this callback has already completed.
            if (!callback.completed.get()) {
                // A host that is empty or longer than 512 characters gets a null result without
                // any lookup.
                if (!host.isEmpty() && host.length() <= 512) {
                    CachedBytes entry = cache.memoryCache.get(host);
                    if (entry == null) {
                        File file = cache.fileFor(host);
                        if (file.isFile()) {
                            // layout: version (1), capture time, image length, image bytes
                            try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
                                // The file size is checked before anything is allocated. The
                                // declared length is then bounded again, so the array below never
                                // exceeds 262144 bytes.
                                if (file.length() > 266240L || stream.readInt() != 1) {
                                    throw new IOException("Invalid icon cache");
                                }
                                long capturedAt = stream.readLong();
                                int length = stream.readInt();
                                if (length <= 0 || length > 262144) {
                                    throw new IOException("Invalid icon size");
                                }
                                byte[] data = new byte[length];
                                stream.readFully(data);
                                if (!AppUtils.isValidImage(data)) {
                                    throw new IOException("Invalid icon data");
                                }
                                entry = new CachedBytes(data, capturedAt);
                            } catch (Exception e) {
                                // Any read or validation failure deletes the file, so later
                                // lookups do not find it again, and leaves entry null so the
                                // bootstrap is tried next.
                                cache.deleteWithEmptyParents(file);
                                entry = null;
                            }
                        }
                        if (entry != null) {
                            // Disk hits are copied into memory so that later lookups skip the
                            // file.
                            cache.putMemory(host, entry);
                        }
                    }
                    if (entry == null && fallback != null) {
                        byte[] data;
                        try {
                            JSONObject bootstrap = fallback.loadBootstrap();
                            if (bootstrap != null) {
                                // The bootstrap's "icons" object maps each host to a Base64
                                // string. A missing key makes getString throw, which leaves data
                                // null.
                                data = Base64.decode(bootstrap.getJSONObject("icons").getString(host), 0);
                            } else {
                                data = null;
                            }
                        } catch (Exception e) {
                            data = null;
                        }
                        if (AppUtils.isValidImage(data)) {
                            JSONObject bootstrap = fallback.loadBootstrap();
                            // The bootstrap is loaded a second time to read capturedAtMs. A
                            // missing field gives timestamp 0, so the entry is fresh only while
                            // now is below CACHE_MAX_AGE.
                            entry = new CachedBytes(data, bootstrap == null ? 0L : bootstrap.optLong("capturedAtMs", 0L));
                            cache.putMemory(host, entry);
                        }
                    }
                    long now = System.currentTimeMillis();
                    if (entry != null) {
                        // A cached icon is delivered at once, even when it is stale; the code
                        // below may still start a refresh for it.
                        callback.complete(entry.data);
                        // Example: with capturedAt 1_000 and now 5_000 the age is 4_000, which is
                        // fresh only if CACHE_MAX_AGE exceeds 4_000. A capturedAt later than now
                        // is never fresh.
                        long capturedAt = entry.timestamp;
                        // a fresh icon needs no network refresh
                        if (now >= capturedAt && now - capturedAt < DiskCache.CACHE_MAX_AGE) {
                            return;
                        }
                    }
                    // Until the host's retryAfter time passes, the lookup answers null and starts
                    // no request.
                    if ((Long) cache.retryAfter.getOrDefault(host, 0L) > now) {
                        callback.complete(null);
                    } else {
                        // At most one request runs per host. A later caller joins the existing
                        // entry instead of fetching again.
                        PendingEntry existing = (PendingEntry) pending.get(host);
                        if (existing != null) {
                            // Only a caller still waiting for data joins the waiter list. A caller
                            // that was already given a stale icon is not added, and the running
                            // request proceeds without it.
                            if (entry == null) {
                                existing.callbacks.add(callback);
                            }
                        } else {
                            PendingEntry created = new PendingEntry();
                            // The same rule applies to a new entry: a caller already served a
                            // stale icon starts the refresh but does not wait on it.
                            if (entry == null) {
                                created.callbacks.add(callback);
                            }
                            pending.put(host, created);
                            try {
                                // The host is URL-encoded into the query. The request handle is
                                // kept on the entry so that case 3 can cancel it.
                                created.request = cache.config.fetch("/api/v1/site-icon?host=" + SdkUtils.urlEncode(host),
                                        new CatalogImageListener(cache, host, created, 0));
                            } catch (RuntimeException e) {
                                // If starting the fetch throws, the entry is finished at once with
                                // null data, just as a failed load would be.
                                cache.finishLoad(host, created, null);
                            }
                        }
                    }
                } else {
                    // The host was rejected by the length check, so the answer is null.
                    callback.complete(null);
                }
            }
            return;
        }
            // Clears the whole icon cache: pending loads, memory entries, retry-after times and
            // every file under the cache directory.
            case 3: {
            DiskCache cache = (DiskCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ActionChip callback = (ActionChip) third;
            File dir = cache.cacheDir;
            HashMap pending = cache.pending;
            // The pending entries are copied before the map is cleared, so their requests and
            // waiters can still be reached afterwards.
            ArrayList entries = new ArrayList<>(pending.values());
            pending.clear();
            cache.memoryCache.clear();
            cache.retryAfter.clear();
            for (Object o : entries) {
                PendingEntry entry = (PendingEntry) o;
                CancellableRequest request = entry.request;
                if (request != null) {
                    // Each cancelled load's waiting callbacks then receive null, so none is left
                    // waiting.
                    request.cancel();
                }
                for (Object waiting : entry.callbacks) {
                    ((OnceBytesCallback) waiting).complete(null);
                }
            }
            // All files are listed first and then deleted one by one, together with any parent
            // directories left empty.
            ArrayList files = DiskCache.listFilesRecursive(dir);
            for (Object o : files) {
                cache.deleteWithEmptyParents((File) o);
            }
            if (!active.get()) {
                // Success is judged by listing the directory again, so any file that could not be
                // deleted makes the result false.
                if (DiskCache.listFilesRecursive(dir).isEmpty()) {
                    callback.onComplete(true);
                } else {
                    callback.onComplete(false);
                }
            }
            return;
        }
            // Finishes a pending icon load for the given host with no data, through the cache the
            // listener holds as its target.
            case 4: {
            CatalogImageListener load = (CatalogImageListener) first;
            String str = (String) second;
            PendingEntry pendingEntry = (PendingEntry) third;
            ((DiskCache) load.target).finishLoad(str, pendingEntry, null);
            return;
        }
            // Delivers the cached feed. When neither the cache nor the legacy source has one, it
            // delivers a new empty BookmarkStore, so the callback never receives null.
            case 5: {
            JsonContentCache cache = (JsonContentCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            SiteLoadCallback callback = (SiteLoadCallback) third;
            BookmarkStore feed = cache.readCachedOrLegacy();
            if (feed == null) {
                List empty = Collections.EMPTY_LIST;
                feed = new BookmarkStore(empty, empty, false, true, 0L);
            }
            if (!active.get()) {
                callback.onResult(feed);
            }
            return;
        }
            // Reads the cached feed first and hands it, possibly null, to the listener of the
            // discovery fetch. The fetch is not started once the flag is set.
            case 6: {
            JsonContentCache cache = (JsonContentCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            SiteLoadCallback callback = (SiteLoadCallback) third;
            BookmarkStore cached = cache.readCachedOrLegacy();
            if (!active.get()) {
                cache.config.fetch("/api/v1/discovery", new ActionChip(cache, active, callback, cached, 1));
            }
            return;
        }
            // Deletes the feed cache file and reports true only if the base file no longer exists.
            case 7: {
            JsonContentCache cache = (JsonContentCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ActionChip callback = (ActionChip) third;
            AtomicFile file = cache.cacheFile;
            file.delete();
            if (!active.get()) {
                if (file.getBaseFile().exists()) {
                    callback.onComplete(false);
                } else {
                    callback.onComplete(true);
                }
            }
            return;
        }
            // Parses the cached explore payload, which stays null if the file is missing or
            // unreadable. It then passes the payload, the flag and the callback to the listener of
            // the explore fetch.
            case 8: {
            ExploreCache cache = (ExploreCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ResultCallback callback = (ResultCallback) third;
            Payload cached = null;
            try {
                cached = ExploreCache.parseExplore(cache.cacheFile.readFully(), true);
            } catch (Exception e) {
                // an unreadable cache counts as missing
            }
            if (!active.get()) {
                cache.store.fetch("/api/v1/explore", new ActionChip(cache, active, callback, cached, 2));
            }
            return;
        }
            // Cache-only variant of case 8: delivers the parsed payload, or an empty Payload when
            // there is none.
            case 9: {
            ExploreCache cache = (ExploreCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ResultCallback callback = (ResultCallback) third;
            Payload cached = null;
            try {
                cached = ExploreCache.parseExplore(cache.cacheFile.readFully(), true);
            } catch (Exception e) {
                // an unreadable cache counts as missing
            }
            if (!active.get()) {
                callback.onResult(cached == null ? new Payload(Collections.EMPTY_LIST) : cached);
            }
            return;
        }
            // Deletes the explore cache file and reports true only if the base file no longer
            // exists.
            case 10: {
            ExploreCache cache = (ExploreCache) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ActionChip callback = (ActionChip) third;
            AtomicFile file = cache.cacheFile;
            file.delete();
            if (!active.get()) {
                if (file.getBaseFile().exists()) {
                    callback.onComplete(false);
                } else {
                    callback.onComplete(true);
                }
            }
            return;
        }
            // Runs the task and delivers either its result or a failure, but only if it is first
            // to flip the flag from false to true. If anything else has already set the flag,
            // nothing is delivered.
            case 11: {
            ThrowingTask task = (ThrowingTask) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ResultListener callback = (ResultListener) third;
            Object result;
            try {
                result = task.run();
            } catch (Exception e) {
                if (active.compareAndSet(false, true)) {
                    callback.onFailure();
                }
                // This return keeps a failed run out of the result branch below.
                return;
            }
            if (active.compareAndSet(false, true)) {
                callback.onResult(result);
            }
            return;
        }
            // Applies an app-lock change from the settings screen. With neither disable nor enable
            // set, it opens PIN setup instead. If both are set, disable wins, because enabled is
            // !disable.
            case 12: {
            SettingsFragment fragment = (SettingsFragment) first;
            PasswordInfo info = (PasswordInfo) second;
            AppContainer holder = (AppContainer) third;
            boolean disable = info.disable;
            if (!disable && !info.enable) {
                fragment.showPinSetupDialog();
            } else {
                boolean enabled = !disable;
                app.di.AppContainer graph = holder.diContainer;
                AppLockStore store = graph.appLockStore();
                boolean saved;
                // The status read and the preference write both happen while holding the store's
                // monitor.
                synchronized (store) {
                    store.resetIfExpired();
                    AppLockConfig config = store.readStatus();
                    // Enabling needs a saved password. Without one nothing is written, and the PIN
                    // error is shown below.
                    if (!disable && !config.hasPassword) {
                        saved = false;
                    } else {
                        SharedPreferences.Editor editor = store.preferences.edit().putBoolean("enabled", enabled);
                        // reset_at_ms is kept only when disabling with a password; enabling, or
                        // disabling without a password, removes it.
                        if (!disable) {
                            editor.remove("reset_at_ms");
                        } else if (config.hasPassword) {
                            long now = ((Number) store.clock.invoke()).longValue();
                            // Example: now 1_000 and delay 60_000 give reset_at_ms 61_000. If now
                            // exceeds Long.MAX_VALUE minus the delay, the value is clamped to
                            // Long.MAX_VALUE.
                            long delay = config.resetDelay.millis;
                            // saturate instead of overflowing
                            editor.putLong("reset_at_ms",
                                    now <= Long.MAX_VALUE - delay ? now + delay : Long.MAX_VALUE);
                        } else {
                            editor.remove("reset_at_ms");
                        }
                        // commit writes synchronously and returns false if the write fails, which
                        // leads to the PIN error path.
                        saved = editor.commit();
                    }
                }
                if (saved) {
                    // The lock tracker is told only after a successful commit, and after the store
                    // lock has been released.
                    graph.activityTracker.suppressLock();
                }
                // On success the settings content is refreshed. Any failure, including an attempt
                // to enable without a password, shows the PIN error.
                if (saved) {
                    fragment.refreshContent();
                } else {
                    fragment.showPinError();
                }
            }
            return;
        }
            // Only forwards the URL and the consumer to the request queue.
            case 13: {
            RequestQueue queue = (RequestQueue) first;
            String url = (String) second;
            Consumer callback = (Consumer) third;
            queue.enqueue(url, callback);
            return;
        }
            // Delivers the token at most once: compareAndSet lets only the first run sharing this
            // flag call accept.
            case 14: {
            AtomicBoolean claimed = (AtomicBoolean) second;
            FeedbackResultConsumer callback = (FeedbackResultConsumer) first;
            Token authToken = (Token) third;
            if (claimed.compareAndSet(false, true)) {
                callback.accept(authToken);
            }
            return;
        }
            // Lists every download known to the system DownloadManager and sorts the list before
            // reporting it.
            case 15: {
            StorageHelper helper = (StorageHelper) first;
            AtomicBoolean active = (AtomicBoolean) second;
            ListPresenter callback = (ListPresenter) third;
            ArrayList list = new ArrayList<>();
            boolean loaded;
            try {
                // The service is looked up by its "download" name. try-with-resources closes the
                // cursor, and a null cursor just yields an empty list.
                try (Cursor cursor = ((DownloadManager) ((Context) helper.primary).getSystemService("download"))
                        .query(new DownloadManager.Query())) {
                    while (cursor != null && cursor.moveToNext()) {
                        list.add(StorageHelper.readDownload(cursor));
                    }
                    list.sort(new KindComparator(2));
                }
                loaded = true;
            } catch (RuntimeException e) {
                AppLog.logError("downloads", "query", "SYSTEM_REJECTED", e);
                loaded = false;
            }
            if (!active.get()) {
                if (loaded) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailure();
                }
            }
            return;
        }
        }

    }

    /**
     * Builds a kind-14 task, storing the flag as second and the consumer as first, which are the
     * slots case 14 reads them from.
     */
    public BackgroundTask2(AtomicBoolean atomicBoolean, FeedbackResultConsumer feedbackResultConsumer, Token token) {
        kind = 14;
        second = atomicBoolean;
        first = feedbackResultConsumer;
        third = token;
    }
}
