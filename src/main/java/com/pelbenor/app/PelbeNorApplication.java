/*
 * On each cold start, the app applies the saved theme, builds the AppContainer and then runs SDK
 * setup only if consent was given. ensureInitialized checks the lazily resolved PrivacyPrefs and
 * runs configureSdk at most once through the synchronized initialized flag. configureSdk checks
 * the fixed partner id and writes it, the context, the service bundle and a storage directory into
 * JaltaBex's static fields. It then registers modules, starts background tasks and reads the
 * environment from the runtime's config store. It resets settings and user agents when that
 * environment changes, and finally makes sure a settings instance exists for the partner id.
 */
package com.pelbenor.app;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.di.AppContainer;
import app.di.ContextSupplier;
import config.AppConfigStore;

import androidx.appcompat.app.AppCompatDelegate;

import validation.AppUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.privacy.PrivacyPrefs;

import reporting.ErrorReporting;

import app.wrapper.BridgeStub;

import sdkconfig.ServiceConfig;

import jaltabex.JaltaBex;

import app.events.EventReporter;

import app.storage.AppModule;

import app.util.ThreadUtils;

import sdkrefresh.UserAgentRefresh;

import modules.ModuleRegistry;

import settings.AppSettings;
import settings.SettingsUtil;

import tasks.BackgroundTask;

import web.BaseWebView;

import hostapp.ServiceBundle;

/**
 * Application entry point. Owns the app runtime and configures the SDK once consent has been
 * given.
 */
public class PelbeNorApplication extends Application {

    public static final int stable = 0;

    /** Assigned in {@link #onCreate}. */
    public AppContainer runtime;
    /** Lazily resolved consent state. */
    public final Lazy privacyPrefs = LazyKt.lazy(new ContextSupplier(this, 0));
    /**
     * Set only after configureSdk returns normally, so a throw there leaves it false and the next
     * ensureInitialized call tries again.
     */
    public boolean initialized;

    /** Returns the runtime created in {@link #onCreate()}. */
    public final AppContainer getRuntime() {
        return runtime;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Re-apply the saved theme on every cold start.
        android.content.SharedPreferences p = getSharedPreferences("aib_native_preferences", MODE_PRIVATE);
        String t = p.getString("theme", "dark");
        // Only the stored value "light" selects mode 1 (MODE_NIGHT_NO); the "dark" default and any
        // other value select mode 2 (MODE_NIGHT_YES).
        AppCompatDelegate.setDefaultNightMode("light".equals(t)
                ? 1
                : 2);
        // The runtime must exist before ensureInitialized, because configureSdk reads
        // getRuntime().appConfigStoreLazy.
        runtime = new AppContainer(this);
        ensureInitialized();
    }

    /** Configures the SDK once after consent is accepted; returns whether consent is given. */
    public final synchronized boolean ensureInitialized() {
        // While consent is not accepted this returns false and leaves initialized untouched, so
        // the first call after acceptance still configures the SDK.
        if (!((PrivacyPrefs) privacyPrefs.getValue()).isAccepted()) return false;
        if (!initialized) {
            configureSdk();
            initialized = true;
        }
        return true;
    }

    /** Sets up the SDK environment, its modules and the settings instance for this partner id. */
    public final void configureSdk() {
        ServiceBundle services = new ServiceBundle(8, new ServiceConfig());
        try {
            // The partner id must be exactly eight lowercase letters or digits; on a mismatch the
            // error is logged through JaltaBex.logIdentityError and rethrown before any JaltaBex
            // state is written.
            if (!"yourspid".matches("^[a-z0-9]{8}$")) {
                throw new IllegalArgumentException("spid must match ^[a-z0-9]{8}$");
            }
        } catch (IllegalArgumentException e) {
            JaltaBex.logIdentityError(e);
            throw e;
        }
        try {
            if (!"yourspid".matches("^[a-z0-9]{8}$")) {
                throw new IllegalArgumentException("spid must match ^[a-z0-9]{8}$");
            }
        } catch (IllegalArgumentException e) {
            JaltaBex.logIdentityError(e);
            throw e;
        }
        Context applicationContext = getApplicationContext();
        // SDK files live in a "supersdk" folder under the app's private files directory.
        File storageDir = new File(applicationContext.getFilesDir().getAbsolutePath() + "/supersdk/");
        JaltaBex.appContext = applicationContext;
        JaltaBex.provider = services;
        JaltaBex.hostSpid = "yourspid";
        JaltaBex.sdkDir = storageDir;
        BridgeStub bridge = new BridgeStub();
        HashMap modules = ModuleRegistry.modules;
        modules.put(BridgeStub.class, bridge);
        modules.put(AppModule.class, new AppModule());
        ThreadUtils.executeAsync(new BackgroundTask(0));
        ThreadUtils.executeAsync(new BackgroundTask(1));
        JaltaBex.initialized = true;
        String environment = ((AppConfigStore) getRuntime().appConfigStoreLazy.getValue()).value();
        // The environment must be 1 to 10 lowercase letters or digits: "prod" passes, while "Prod"
        // or an empty string throws, and this throw is not logged.
        if (!environment.matches("^[a-z0-9]{1,10}$")) {
            throw new IllegalArgumentException("environment must match ^[a-z0-9]{1,10}$");
        }
        if (JaltaBex.initialized) {
            try {
                ConcurrentLinkedQueue pendingEvents = EventReporter.pendingEvents;
                ThreadUtils.executeAsync(new BackgroundTask(5));
            } catch (Throwable e) {
                AppUtils.log(4, "SuperSDK", "setAPIEnvironment flush error: " + e.getMessage());
            }
        }
        try {
            if (!environment.matches("^[a-z0-9]{1,10}$")) {
                throw new IllegalArgumentException("environment must match ^[a-z0-9]{1,10}$");
            }
        } catch (IllegalArgumentException e) {
            JaltaBex.logIdentityError(e);
            throw e;
        }
        // Settings caches and user agents are reset only when the environment differs from the one
        // stored in JaltaBex; repeating the same value leaves them alone.
        if (!environment.equals(JaltaBex.projectEnv)) {
            JaltaBex.projectEnv = environment;
            try {
                HashMap instances = SettingsUtil.cache;
                synchronized (instances) {
                    // Each cached AppSettings has its stored cache key blanked and its parsed JSON
                    // dropped, then reloads from assets and fetches remotely; a failed prefs write
                    // is logged and does not skip the reload or the remaining entries.
                    for (AppSettings settings : (Collection<AppSettings>) instances.values()) {
                        try {
                            settings.prefs.putString(settings.cacheKey, "");
                        } catch (Exception e) {
                            AppUtils.log(4, "SSettings", "resetForEnvironmentChange clear cache error: " + e);
                        }
                        settings.settingsJson = null;
                        settings.loadFromAssets();
                        settings.fetchFromRemote();
                    }
                }
            } catch (Throwable e) {
                AppUtils.log(4, "SuperSDK", "setAPIEnvironment settings reset error: " + e.getMessage());
            }
            try {
                ConcurrentHashMap userAgents = BaseWebView.instances;
                // The user-agent refresh is posted to the main looper instead of running on the
                // calling thread.
                new Handler(Looper.getMainLooper()).post(new UserAgentRefresh());
            } catch (Throwable e) {
                AppUtils.log(4, "SuperSDK", "setAPIEnvironment ua refresh error: " + e.getMessage());
            }
        }
        Object reportingInstance = ErrorReporting.instance;
        ErrorReporting.handler = new ServiceBundle(9);
        String spid = JaltaBex.hostSpid;
        HashMap settingsInstances = SettingsUtil.cache;
        // An empty partner id falls back to "default"; the cache key appends a newline, so
        // "yourspid" becomes "yourspid\n", and an existing entry under that key is kept rather
        // than replaced.
        if (spid.isEmpty()) {
            spid = "default";
        }
        String key = spid + "\n";
        HashMap instances = SettingsUtil.cache;
        synchronized (instances) {
            if (instances.get(key) == null) {
                instances.put(key, new AppSettings(spid, null));
            }
        }
    }
}
