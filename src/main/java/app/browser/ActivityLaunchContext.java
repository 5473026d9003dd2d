/*
 * Pairs the tracker of the current activity with a Handler, for UrlOpenRunnable to launch the
 * browser from; only the tracker is null-checked.
 */
package app.browser;

import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLaunchContext {
    public final CurrentActivityTracker activityRegistry;
    public final Handler handler;

    public ActivityLaunchContext(CurrentActivityTracker activityRegistry, Handler handler) {
        Intrinsics.checkNotNullParameter(activityRegistry, "activityRegistry");
        this.activityRegistry = activityRegistry;
        this.handler = handler;
    }
}
