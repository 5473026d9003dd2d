/*
 * Loads icon bytes by normalized URL through an in-memory LRU map, one file per URL on disk and a
 * retry-after table. load wraps the callback so it completes at most once and queues a
 * BackgroundTask2 on the shared executor. finishLoad later stores valid bytes in memory and on
 * disk, trims both caches and completes every callback waiting on the same pending entry. Failed
 * loads are recorded in retryAfter.
 */
package app.auth;

import android.util.AtomicFile;
import android.util.Base64;

import app.api.CatalogApi;

import app.pelbenor.ClockSource;

import app.data.ContentLoader;

import callbacks2.Cancellable;

import camera.ResultCallback;

import validation.AppUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DiskCache implements ContentLoader {

    public static final long CACHE_MAX_AGE = TimeUnit.DAYS.toMillis(7);
    public static final long RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * A single thread, so queued loads run one at a time in submission order.
     */
    public static final ExecutorService IO_EXECUTOR =
            Executors.newSingleThreadExecutor();
    private static final int MAX_DISK_FILES = 128;
    private static final long MAX_DISK_BYTES = 16L * 1024 * 1024;
    private static final int MAX_MEMORY_FILES = 64;
    private static final long MAX_MEMORY_BYTES = 4L * 1024 * 1024;
    public final CatalogApi config;
    public final File cacheDir;
    public final ClockSource clock;
    public final QrSymbolDecoder legacyCache;
    public final LinkedHashMap<String, CachedBytes> memoryCache =
            new LinkedHashMap<>(64, 0.75f, true);
    /**
     * In-flight loads by normalized URL; finishLoad acts only for the entry that is still stored
     * here.
     */
    public final HashMap<String, PendingEntry> pending = new HashMap<>();
    public final LruCache retryAfter = new LruCache();

    public DiskCache(CatalogApi c, File d, ClockSource k,
            QrSymbolDecoder l) {
        config = c;
        cacheDir = d;
        clock = k;
        legacyCache = l;
    }

    @Override
    public Cancellable load(String rawIconUrl,
            ResultCallback callback) {
        OnceBytesCallback once = new OnceBytesCallback(callback);
        // Trimming and lowercasing make URLs that differ only in case or surrounding spaces share
        // one entry, and null becomes the empty string.
        String u = rawIconUrl == null ? "" :
                rawIconUrl.trim().toLowerCase(Locale.ROOT);
        IO_EXECUTOR.execute(new BackgroundTask2(this, once, u, 2));
        return new FlagCanceller(16, once);
    }

    public void deleteWithEmptyParents(File f) {
        // Walks up from the file's directory, deleting each directory that is now empty, and stops
        // at cacheDir, at a non-empty directory or when a delete fails.
        f.delete();
        File p = f.getParentFile();
        while (p != null && !p.equals(cacheDir)) {
            String[] children = p.list();
            if (children != null && children.length == 0 && p.delete()) {
                p = p.getParentFile();
            } else {
                break;
            }
        }
    }

    public File fileFor(String url) {
        // URL-safe Base64 without padding or line breaks keeps path separators out of the name and
        // gives each distinct URL its own name.
        String encoded = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        File dir = cacheDir;
        // Long encoded names are split into nested directories of 120 characters
        while (encoded.length() > 120) {
            dir = new File(dir, encoded.substring(0, 120));
            encoded = encoded.substring(120);
        }
        return new File(dir, encoded + ".icon");
    }

    public void finishLoad(String key, PendingEntry entry, byte[] data) {
        // A newer entry for the same key, or none at all, means this result is stale, so it is
        // dropped and that entry's callbacks are not completed here.
        if (pending.get(key) != entry) {
            return;
        }
        pending.remove(key);
        boolean valid = AppUtils.isValidBytes(data);
        byte[] result = valid ? data : null;
        if (valid) {
            long fetchedAt = System.currentTimeMillis();
            putMemory(key, new CachedBytes(result, fetchedAt));
            File file = fileFor(key);
            AtomicFile atomic = new AtomicFile(file);
            FileOutputStream stream = null;
            try {
                File dir = atomic.getBaseFile().getParentFile();
                // If the directory cannot be created, the disk write is skipped, but the memory
                // copy and the callbacks still go ahead.
                if (dir.isDirectory() || dir.mkdirs()) {
                    stream = atomic.startWrite();
                    DataOutputStream out = new DataOutputStream(stream);
                    // Format version, fetch time, length, then the bytes
                    out.writeInt(1);
                    out.writeLong(fetchedAt);
                    out.writeInt(result.length);
                    out.write(result);
                    out.flush();
                    atomic.finishWrite(stream);
                    trimDiskCache();
                }
            } catch (IOException e) {
                if (stream != null) {
                    atomic.failWrite(stream);
                }
            }
            retryAfter.remove(key);
        } else {
            // Failed loads are not retried before the delay has passed
            retryAfter.put(key, System.currentTimeMillis() + RETRY_DELAY_MS);
        }
        // Every waiter receives the same result; null makes each OnceBytesCallback report failure.
        for (OnceBytesCallback c : entry.callbacks) {
            c.complete(result);
        }
    }

    public void trimDiskCache() {
        ArrayList<File> files = listFilesRecursive(cacheDir);
        // Files are sorted in ascending order of the LongExtractor(0) key, and deletion starts
        // from the front of that order.
        files.sort(Comparator.comparingLong(new LongExtractor(0)));
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        int count = files.size();
        // Deletes until at most 128 files and 16 MiB remain; for example, 130 files totalling 10
        // MiB lose the first two in sorted order.
        for (File f : files) {
            if (count <= MAX_DISK_FILES && size <= MAX_DISK_BYTES) {
                break;
            }
            size -= f.length();
            count--;
            deleteWithEmptyParents(f);
        }
    }

    public static ArrayList<File> listFilesRecursive(File dir) {
        ArrayList<File> list = new ArrayList<>();
        // listFiles returns null for a non-directory or on an I/O error, which yields an empty
        // list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    list.addAll(listFilesRecursive(f));
                } else {
                    list.add(f);
                }
            }
        }
        return list;
    }

    public void putMemory(String key, CachedBytes value) {
        memoryCache.put(key, value);
        long bytes = 0;
        for (CachedBytes b : memoryCache.values()) {
            bytes += b.data.length;
        }
        // Evicts least recently used entries until both limits hold
        Iterator<CachedBytes> iterator = memoryCache.values().iterator();
        // The newest entry sits last, so it is removed only when it alone exceeds 4 MiB, and in
        // that case the memory cache ends up empty.
        while (iterator.hasNext() && (memoryCache.size() > MAX_MEMORY_FILES
                || bytes > MAX_MEMORY_BYTES)) {
            bytes -= iterator.next().data.length;
            iterator.remove();
        }
    }
}
