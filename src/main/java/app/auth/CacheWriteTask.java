/*
 * Finishes a today-catalog fetch on TodayCache's single-thread executor. It validates the
 * downloaded bytes, writes them atomically to the cache file and then gives the parsed list to the
 * feed callback. The generation captured at request time must still equal the cache's counter, and
 * the shared flag must still be false. Both conditions are checked before the work and again
 * before delivery; if either fails, the result is dropped.
 */
package app.auth;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.search.FeedCallback;

public final class CacheWriteTask implements Runnable {
    public final WriteCallback cache;
    public final AtomicBoolean active;
    public final long generation;
    public final byte[] bytes;
    public final FeedCallback callback;

    public CacheWriteTask(WriteCallback cache, AtomicBoolean active, long generation, byte[] bytes, FeedCallback callback) {
        this.cache = cache;
        this.active = active;
        this.generation = generation;
        this.bytes = bytes;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] bytes = this.bytes;
        FeedCallback callback = this.callback;
        WriteCallback cache = this.cache;
        TodayCache today = cache.cache;
        AtomicBoolean active = this.active;
        if (!active.get()) {
            long current = today.generation.get();
            long generation = this.generation;
            // results of a superseded request are dropped
            if (generation == current) {
                try {
                    // Parsing comes first, so bytes that fail the catalog checks never replace the
                    // cached file; that failure goes to WriteCallback.onFailure instead.
                    List list = TodayCache.parseCatalog(bytes);
                    AtomicFile file = today.file;
                    if (file != null) {
                        FileOutputStream stream = null;
                        try {
                            File parentFile = file.getBaseFile().getParentFile();
                            // If the parent directory cannot be created, the write is skipped, but
                            // the list is still delivered.
                            if (parentFile.isDirectory() || parentFile.mkdirs()) {
                                stream = file.startWrite();
                                stream.write(bytes);
                                file.finishWrite(stream);
                            }
                        } catch (IOException e) {
                            if (stream != null) {
                                file.failWrite(stream);
                            }
                        }
                    }
                    // The checks are repeated because the flag or the generation may change while
                    // the file is being written.
                    if (!active.get() && generation == today.generation.get()) {
                        callback.onResult(list);
                    }
                } catch (Exception e) {
                    cache.onFailure();
                }
            }
        }
    }
}
