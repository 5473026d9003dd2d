/*
 * Receives the outcome of a today-catalog fetch tied to one generation. A failure is forwarded
 * only while the shared flag is false and the generation is still current. Raw bytes go to a
 * CacheWriteTask on TodayCache's executor, which repeats those checks before delivering anything.
 */
package app.auth;

import java.util.concurrent.atomic.AtomicBoolean;

import app.search.FeedCallback;
import callbacks2.ResultListener;

public final class WriteCallback implements ResultListener {
    public final TodayCache cache;
    public final AtomicBoolean active;
    public final long generation;
    public final FeedCallback callback;

    public WriteCallback(TodayCache cache, AtomicBoolean active, long generation, FeedCallback callback) {
        this.cache = cache;
        this.active = active;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        if (this.active.get() || this.generation != this.cache.generation.get()) {
            return;
        }
        this.callback.onFailure();
    }

    @Override
    public void onResult(Object result) {
        byte[] bytes = (byte[]) result;
        TodayCache.executor.execute(new CacheWriteTask(this, this.active, this.generation, bytes, this.callback));
    }
}
