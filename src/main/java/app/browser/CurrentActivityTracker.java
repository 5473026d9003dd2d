/*
 * Tracks the resumed activity: each resume replaces the reference. A pause or destroy clears it
 * only when it names the activity currently held.
 */
package app.browser;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the resumed activity weakly so it can be collected. AppContainer starts currentActivity as
 * an empty reference.
 */
public final class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so readers on other threads see the latest reference. It must be non-null before
     * any pause or destroy callback.
     */
    public volatile WeakReference currentActivity;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // A callback for an activity that is no longer current leaves the newer reference alone.
        if (this.currentActivity.get() == activity) {
            this.currentActivity.clear();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (this.currentActivity.get() == activity) {
            this.currentActivity.clear();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.currentActivity = new WeakReference(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
