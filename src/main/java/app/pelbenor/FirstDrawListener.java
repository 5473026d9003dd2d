/*
 * Measures the time from a given start until the activity's content view is about to draw while
 * the activity is resumed and the view is shown. It then sends that time as a native_ready
 * analytics event.
 */
package app.pelbenor;

import android.os.SystemClock;
import android.view.ViewTreeObserver;

import app.analytics.Analytics;
import app.api.AnalyticsEvents;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

// Reports the time until the content view is first drawn, once.
public final class FirstDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final NativeMainActivity activity;
    public final long startTimeMs;

    public FirstDrawListener(NativeMainActivity activity, long startTimeMs) {
        this.activity = activity;
        this.startTimeMs = startTimeMs;
    }

    public final boolean onPreDraw() {
        NativeMainActivity activity = this.activity;
        // Until the view is shown and the activity is resumed, the listener stays registered and
        // keeps returning true, so frames still draw.
        if (activity.resumed && activity.contentView.isShown()) {
            activity.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
            AnalyticsEvents analytics = activity.appContainer.settings;
            long elapsedMs = SystemClock.elapsedRealtime() - startTimeMs;
            // The tracked flag is kept on the shared settings object, so the event is sent only
            // once even if another listener fires later.
            if (!analytics.tracked) {
                analytics.tracked = true;
                // A negative elapsed time is clamped, for example -5 becomes 0.
                long durationMs = elapsedMs < 0L ? 0L : elapsedMs;
                Analytics.track("native_ready",
                        MapsKt.mapOf(new Pair("cost_ms", durationMs)));
            }
        }

        return true;
    }
}
