/*
 * Factory for the container's services, selected by an integer kind. The container wraps most
 * kinds in Kotlin lazy values, so each of those runs once. Kinds 5 and 6 read existing state
 * rather than creating objects. Kind 9, and any other unlisted kind, falls to the default branch.
 */
package app.di;

import kotlin.jvm.functions.Function0;

import app.applock.AppLockStore;

import app.browser.ActivityLaunchContext;

import app.history2.CommonFileStore;
import app.history2.HistoryStore;

import app.privacy.PrivacyPrefs;

import android.os.Handler;
import android.os.Looper;

import config.AppConfigStore;

import data.BrowsingDataCleaner;
import data.CacheCleaner;

import java.io.File;

public final class ModuleSupplier implements Function0 {

    public final int kind;
    public final AppContainer container;

    public ModuleSupplier(AppContainer container, int kind) {
        this.kind = kind;
        this.container = container;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new AppLockStore(this.container.application);
            case 1:
                // Makes sure the browsing data store exists before the cleaner is built
                this.container.browsingDataStoreLazy.getValue();
                return new BrowsingDataCleaner();
            case 2:
                return new CacheCleaner();
            case 3:
                return new AppConfigStore(this.container.application);
            case 5:
                return this.container.appLockStore();
            case 6:
                // Reads the acceptance flag on each invocation and returns it boxed. This supplier
                // keeps no result of its own.
                return ((PrivacyPrefs) this.container.application.privacyPrefs.getValue()).isAccepted();
            case 7:
                File filesDir = this.container.application.getFilesDir();
                // Both file stores root in the app's files directory and share the container's
                // single-thread executor.
                return new HistoryStore(filesDir, this.container.executor);
            case 8:
                File commonDir = this.container.application.getFilesDir();
                return new CommonFileStore(commonDir, this.container.executor);
            default:
                // The handler is tied to the main looper, so work it posts runs on the UI thread
                // whichever thread first reads the lazy.
                return new ActivityLaunchContext(this.container.activityCallbacks, new Handler(Looper.getMainLooper()));
        }
    }
}
