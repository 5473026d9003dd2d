/*
 * Starts catalog fetches: fetch checks the path against a fixed list, reads the origin from config
 * on each call, posts an 8-second timeout on the main thread and runs a CatalogFetchTask on a
 * shared three-thread pool. It returns a kind 1 CancellableRequest over the same flag.
 */
package app.api;

import app.pelbenor.ApiBaseUrlSupplier;

import app.tasks.TaskRunnable;

import callbacks2.ResultListener;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CatalogApi {
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ApiBaseUrlSupplier config;

    public CatalogApi(ApiBaseUrlSupplier config) {
        this.config = config;
    }

    public final CancellableRequest fetch(String path, ResultListener callback) {
        // Exact matches for four fixed endpoints and prefix matches for the three that carry a
        // query value; null is rejected too.
        if (path == null || (!path.equals("/api/v1/explore") && !path.equals("/api/v1/discovery")
                && !path.equals("/api/v1/navigation")
                && !path.startsWith("/api/v1/content-image?id=")
                && !path.equals("/api/v1/recommendations/today")
                && !path.startsWith("/api/v1/site-icon?host=")
                && !path.startsWith("/api/v1/search/suggest?q="))) {
            throw new IllegalArgumentException("Unsupported catalog path");
        }
        String origin = (String) config.get();
        if (!origin.startsWith("https://") || origin.endsWith("/")) {
            throw new IllegalArgumentException("Invalid catalog origin");
        }

        AtomicBoolean cancelled = new AtomicBoolean(false);
        TaskRunnable timeoutTask = new TaskRunnable(cancelled, 13, callback);
        mainHandler.postDelayed(timeoutTask, 8_000L);

        CatalogFetchTask catalogFetchTask = new CatalogFetchTask(this, cancelled, origin, path, timeoutTask, callback);
        executor.execute(catalogFetchTask);

        return new CancellableRequest(this, cancelled, timeoutTask, 1);
    }
}
