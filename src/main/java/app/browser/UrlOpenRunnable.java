/*
 * Opens a URL in a new BrowserActivity, started from the activity the tracker reports as current,
 * and reports true or false to the callback. The URL must already be in normalized form and a live
 * activity must exist; otherwise, or if startActivity throws a RuntimeException, the callback
 * receives false. Each call reaches the callback exactly once. The URL and the recordHistory flag
 * travel as Intent extras.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;

import com.pelbenor.app.browser.BrowserActivity;

import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UrlOpenRunnable implements Runnable {
    public final String url;
    public final Function1 callback;
    public final ActivityLaunchContext context;
    public final boolean recordHistory;

    public UrlOpenRunnable(String url, Function1 callback, ActivityLaunchContext context, boolean recordHistory) {
        this.url = url;
        this.callback = callback;
        this.context = context;
        this.recordHistory = recordHistory;
    }

    @Override
    public final void run() {
        String url = this.url;
        Function1 resultConsumer = this.callback;
        ActivityLaunchContext activityLaunchContext = this.context;
        boolean started = false;
        boolean urlMatches = false;
        try {
            // Only URLs already equal to their UrlNormalizer.normalize form are accepted; a changed or failing URL
            // is reported as false.
            urlMatches = Intrinsics.areEqual(UrlNormalizer.normalize(url), url);
        } catch (InvalidUrlException ignored) {
        }
        if (!urlMatches) {
            resultConsumer.invoke(Boolean.FALSE);
            return;
        }
        Activity activity = (Activity) activityLaunchContext.activityRegistry.currentActivity.get();
        // A finishing or destroyed activity is treated like a missing one.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            activity = null;
        }
        if (activity == null) {
            resultConsumer.invoke(Boolean.FALSE);
            return;
        }
        try {
            Set set = BrowserActivity.NO_CONTENT_CODES;
            Intrinsics.checkNotNullParameter(url, "normalizedUrl");
            // The URL and recordHistory go in under their extra keys for BrowserActivity to read.
            activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("com.pelbenor.app.browser.extra.URL", url).putExtra("com.pelbenor.app.browser.extra.RECORD_HISTORY", this.recordHistory));
            started = true;
        } catch (RuntimeException ignored) {
        }
        // Reports true only when startActivity returned normally.
        resultConsumer.invoke(Boolean.valueOf(started));
    }
}
