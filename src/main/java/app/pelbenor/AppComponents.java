/*
 * Builds the app's shared stores, caches and helpers in one pass from an app.di.AppContainer and
 * the application context, and exposes them through public fields. getInstance rebuilds everything
 * whenever it is given a container other than the last one it saw. Per-host files are named with
 * the container's host id. A bundled asset list is parsed during construction, so a missing or bad
 * asset stops the build. The API client is made lazily on the first getApiClient call and shares
 * one static single-thread executor across instances.
 */
package app.pelbenor;

import app.api.AnalyticsEvents;
import app.api.ApiClient;
import app.api.CatalogApi;
import app.auth.AppContainer;
import app.auth.DiskCache;
import app.auth.ExploreCache;
import app.auth.JsonContentCache;
import app.auth.QrSymbolDecoder;
import app.auth.TodayCache;
import app.auth.VerificationClient;
import app.browser.ActivityLaunchContext;
import app.history2.CommonFileStore;
import app.history2.HistoryStore;
import app.shape.AppUtils;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;
import sdk.helper.SdkUtils;
import jaltabex.JaltaBex;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the app-wide stores and caches built from one AppContainer. getInstance keeps
 * one instance per container.
 */
public final class AppComponents {
    /**
     * Compared by reference in getInstance; only the latest container is kept, so calls with
     * containers A, B, then A again build three instances.
     */
    public static app.di.AppContainer lastContainer;
    public static AppComponents instance;
    /**
     * Static, so every instance's API client shares this one thread; work submitted to it runs one
     * task at a time, in order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context appContext;
    public final StorageHelper mainCache;
    public final AnalyticsEvents settings;
    public final MultiTypeAdapter teenMode;
    public final List teenSites;
    public final AppContainer prefsStore;
    public final JsonContentCache contentStore;
    public final ExploreCache exploreStore;
    public final DiskCache siteIconStore;
    public final MultiHandler usageStore;
    public final MultiTypeAdapter usageRemote;
    public final AppUtils eventBus;
    /**
     * Not final: stays null until the first getApiClient call fills it.
     */
    public VerificationClient apiClient;
    public final StorageHelper teenSitesCache;
    public final StorageHelper teenModeStore;
    public final MultiHandler sessionStore;
    public final TodayCache todayStore;
    public final MainThreadExecutor mainHandler;
    public final MultiHandler clockStore;

    public AppComponents(Context context, app.di.AppContainer container) {
        AnalyticsEvents analyticsEvents = new AnalyticsEvents();
        analyticsEvents.currentRoute = "";
        this.settings = analyticsEvents;
        this.eventBus = new AppUtils();
        // This object is passed out before the constructor finishes, so appContext and every field
        // assigned below are still null at this point.
        this.mainCache = new StorageHelper(new SessionSupplier(this));
        this.appContext = context.getApplicationContext();
        this.prefsStore = new AppContainer(this.appContext, container);
        this.teenSitesCache = new StorageHelper(
            new MultiTypeAdapter(this.appContext),
            3,
            Executors.newSingleThreadExecutor(new BrowserThreadFactory(0))
        );
        this.teenModeStore = new StorageHelper(
            this.appContext,
            Executors.newSingleThreadExecutor(new BrowserThreadFactory(1))
        );
        this.teenMode = new MultiTypeAdapter(
            new StorageHelper(this.appContext, "teen-mode.v1"),
            new ClockSource(0)
        );
        // Hand-written try-with-resources: on a parse failure the stream is closed and any close
        // failure is attached as suppressed. Every Exception here, including a missing asset,
        // becomes an IllegalStateException; an Error from parsing passes through unwrapped.
        try {
            InputStream inputStream = this.appContext.getAssets().open("teen-sites.json");
            try {
                this.teenSites = SdkUtils.parseBrowserList(inputStream);
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            inputStream.close();
        } catch (Exception e) {
            throw new IllegalStateException("Missing bundled teen sites", e);
        }
        // One main-looper Handler is shared by the activity-launch context and mainHandler.
        Handler handler = new Handler(Looper.getMainLooper());
        // Forces the lazy history store, and on the next line the lazy file store, to be created
        // now, during construction.
        this.usageStore = new MultiHandler(4, (HistoryStore) container.historyStoreLazy.getValue());
        this.usageRemote = new MultiTypeAdapter(2, (CommonFileStore) container.commonFileStoreLazy.getValue());
        // One provider serves the today, icon, content, explore and session stores.
        CatalogApi contentProvider = new CatalogApi(new ApiBaseUrlSupplier());
        // The host id is appended to every per-host cache path, e.g. host "abc" gives
        // files/pelbenor_state/native-today-abc. Different hosts never share cached files.
        String hostId = container.analyticsHost.hostId();
        // One decoder is shared by the today, icon and content stores; the explore store gets
        // none. The callback also receives the partly built instance.
        QrSymbolDecoder qrDecoder = new QrSymbolDecoder(hostId, new MultiCallback(0, this));
        File todayFile = new File(this.appContext.getFilesDir(), "pelbenor_state/native-today-".concat(hostId));
        this.todayStore = new TodayCache(contentProvider, todayFile, qrDecoder);
        // Site icons go under the cache directory, which Android may clear, while the other
        // per-host files live under files/pelbenor_state.
        DiskCache siteIconStore = new DiskCache(
            contentProvider,
            new File(this.appContext.getCacheDir(), "native-site-icons-".concat(hostId)),
            new ClockSource(0),
            qrDecoder
        );
        this.siteIconStore = siteIconStore;
        this.contentStore = new JsonContentCache(
            contentProvider,
            new File(this.appContext.getFilesDir(), "pelbenor_state/native-content-".concat(hostId)),
            qrDecoder
        );
        this.exploreStore = new ExploreCache(
            contentProvider,
            new File(this.appContext.getFilesDir(), "pelbenor_state/native-explore-".concat(hostId))
        );
        this.sessionStore = new MultiHandler(3, contentProvider);
        this.clockStore = new MultiHandler(
            13,
            new ActivityLaunchContext(container.activityCallbacks, handler)
        );
        this.mainHandler = new MainThreadExecutor(handler);
    }

    /**
     * Class-level lock, so concurrent callers with the same new container build one instance, not
     * two.
     */
    public static synchronized AppComponents getInstance(app.di.AppContainer container, Application application) {
        if (lastContainer != container) {
            lastContainer = container;
            instance = new AppComponents(application, container);
        }
        return instance;
    }

    /**
     * Built on first call and then reused. The environment check runs only at that point, so a
     * later change to JaltaBex.projectEnv has no effect.
     */
    public final VerificationClient getApiClient() {
        if (this.apiClient == null) {
            // A null or any other projectEnv value selects the production address.
            String baseUrl = "staging".equals(JaltaBex.projectEnv) ? "https://staging-api.browser.example" : "https://api.browser.example";
            this.apiClient = new VerificationClient(
                new ApiClient(baseUrl),
                new StorageHelper(this.appContext, baseUrl),
                executor,
                this.mainHandler
            );
        }
        return this.apiClient;
    }
}
