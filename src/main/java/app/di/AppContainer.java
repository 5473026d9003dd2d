/*
 * Builds the application-wide object graph once and exposes it through public fields. The activity
 * tracker, the lock lifecycle callbacks, a single-thread executor and the analytics host are
 * created at once. Every other service is a Kotlin lazy whose supplier runs on its first getValue,
 * and ModuleSupplier reads other fields of this container when it runs. The constructor ends by
 * registering both callback objects with the application.
 */
package app.di;

import analytics.AnalyticsHost;

import app.applock.AppLockLifecycleCallbacks;
import app.applock.AppLockStore;

import app.pelbenor.BrowserThreadFactory;

import app.browser.CurrentActivityTracker;

import app.history2.InstanceSupplier;

import com.pelbenor.app.PelbeNorApplication;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AppContainer {
    public final PelbeNorApplication application;
    public final CurrentActivityTracker activityCallbacks;
    public final Lazy sessionManagerLazy;
    public final AppLockLifecycleCallbacks activityTracker;
    public final ExecutorService executor;
    public final Lazy historyStoreLazy;
    public final Lazy commonFileStoreLazy;
    public final Lazy launchContextLazy;
    public final Lazy browsingDataStoreLazy;
    public final Lazy browsingDataCleanerLazy;
    public final Lazy cacheCleanerLazy;
    public final Lazy appConfigStoreLazy;
    public final AnalyticsHost analyticsHost;

    public AppContainer(PelbeNorApplication application) {
        this.application = application;
        CurrentActivityTracker tracker = new CurrentActivityTracker();
        // Starts with an empty WeakReference, so before any activity is recorded, readers get null
        // from get() instead of meeting a null reference.
        tracker.currentActivity = new WeakReference<>(null);
        activityCallbacks = tracker;
        // Assigned before the lock callbacks are built, because their kind-5 supplier reaches this
        // lazy through appLockStore().
        sessionManagerLazy = LazyKt.lazy(new ModuleSupplier(this, 0));
        activityTracker = new AppLockLifecycleCallbacks(new ModuleSupplier(this, 5), new ModuleSupplier(this, 6));
        // One worker thread is shared by the history and common file stores (kinds 7 and 8), so
        // their queued work runs one task at a time.
        executor = Executors.newSingleThreadExecutor(new BrowserThreadFactory(3));
        historyStoreLazy = LazyKt.lazy(new ModuleSupplier(this, 7));
        commonFileStoreLazy = LazyKt.lazy(new ModuleSupplier(this, 8));
        launchContextLazy = LazyKt.lazy(new ModuleSupplier(this, 9));
        // This store uses InstanceSupplier rather than ModuleSupplier, and the kind-1 cleaner
        // forces it before building itself.
        browsingDataStoreLazy = LazyKt.lazy(new InstanceSupplier(2));
        browsingDataCleanerLazy = LazyKt.lazy(new ModuleSupplier(this, 1));
        cacheCleanerLazy = LazyKt.lazy(new ModuleSupplier(this, 2));
        appConfigStoreLazy = LazyKt.lazy(new ModuleSupplier(this, 3));
        analyticsHost = new AnalyticsHost(application);
        // Both objects receive lifecycle events for every activity of the application from this
        // point on.
        application.registerActivityLifecycleCallbacks(activityCallbacks);
        application.registerActivityLifecycleCallbacks(activityTracker);
    }

    /**
     * The first call builds the store through ModuleSupplier kind 0, and later calls return that
     * same instance.
     */
    public final AppLockStore appLockStore() {
        return (AppLockStore) sessionManagerLazy.getValue();
    }

}
