package app.browser;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.di.AppLog;

import java.util.concurrent.Executor;

/**
 * By kind: 0 the browser's page-event sink (NavigationTracker), 1 the main screen's insets
 * listener, 5 the executor that hands feedback results to the main thread (they set LiveData).
 */
public final class PageEventHandler implements Executor, OnApplyWindowInsetsListener {
    public final int kind;

    public PageEventHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Logs the end of a main-frame load: the outcome, or the error kind, with the URL's scheme
     * only, never its host or path.
     */
    public static void reportPageFinish(Boolean success, BrowserErrorKind error, String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            scheme = "unknown";
        }
        AppLog.warn("browser", "page.".concat(scheme),
                Boolean.TRUE.equals(success) ? "FINISHED" : error == null ? "FAILED" : error.name());
    }

    @Override
    public final void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }

    /** Pads the content view by the system bars, so it is laid out between them. */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
