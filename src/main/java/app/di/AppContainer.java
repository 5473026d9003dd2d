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

import lazy.LazyHolder;

/**
 * Holds the application-wide objects. Most are built on first get through a ModuleSupplier kind.
 */
public final class AppContainer {
    public final PelbeNorApplication application;
    public final CurrentActivityTracker activityCallbacks;
    public final LazyHolder sessionManagerLazy;
    public final AppLockLifecycleCallbacks activityTracker;
    public final ExecutorService executor;
    public final LazyHolder historyStoreLazy;
    public final LazyHolder commonFileStoreLazy;
    public final LazyHolder launchContextLazy;
    public final LazyHolder browsingDataStoreLazy;
    public final LazyHolder browsingDataCleanerLazy;
    public final LazyHolder cacheCleanerLazy;
    public final LazyHolder appConfigStoreLazy;
    public final AnalyticsHost analyticsHost;

    public AppContainer(PelbeNorApplication application) {
        this.application = application;
        CurrentActivityTracker tracker = new CurrentActivityTracker();
        // Starts as an empty weak reference rather than null, and the weak reference never keeps
        // an activity alive.
        tracker.activityRef = new WeakReference<>(null);
        activityCallbacks = tracker;
        sessionManagerLazy = new LazyHolder(new ModuleSupplier(this, 0));
        // Kind 5 goes through appLockStore(), which is the same holder the rest of the container
        // reads.
        activityTracker = new AppLockLifecycleCallbacks(new ModuleSupplier(this, 5), new ModuleSupplier(this, 6));
        // A single background thread serves both file-backed stores.
        executor = Executors.newSingleThreadExecutor(new BrowserThreadFactory(3));
        historyStoreLazy = new LazyHolder(new ModuleSupplier(this, 7));
        commonFileStoreLazy = new LazyHolder(new ModuleSupplier(this, 8));
        launchContextLazy = new LazyHolder(new ModuleSupplier(this, 9));
        browsingDataStoreLazy = new LazyHolder(new InstanceSupplier(2));
        browsingDataCleanerLazy = new LazyHolder(new ModuleSupplier(this, 1));
        cacheCleanerLazy = new LazyHolder(new ModuleSupplier(this, 2));
        appConfigStoreLazy = new LazyHolder(new ModuleSupplier(this, 3));
        analyticsHost = new AnalyticsHost(application);
        new LazyHolder(new ModuleSupplier(this, 4));
        // Registration comes last because these callbacks reach container fields through their
        // suppliers, and every field is assigned by this point.
        application.registerActivityLifecycleCallbacks(activityCallbacks);
        application.registerActivityLifecycleCallbacks(activityTracker);
    }

    public final AppLockStore appLockStore() {
        return (AppLockStore) sessionManagerLazy.get();
    }

}
