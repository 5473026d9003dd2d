/*
 * Runs one of several jobs on whatever thread executes it. Case 0 initializes the StorageHelper
 * singleton from its cached packages, and case 2 stores the WebView default user agent in
 * JaltaBex. Cases 3 to 5 handle events in EventReporter.pendingEvents: case 3 starts the report
 * loop, case 4 drains the queue in small batches, and case 5 does one capped flush that caches the
 * payload and then hands the events to an EventBatch.
 */
package tasks;

import app.util.IdGenerator;

import app.storage.AppModule;

import app.storage.StorageHelper;

import app.module.Module;

import modules.ModuleRegistry;

import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebSettings;

import app.util.ThreadUtils;

import validation.AppUtils;

import app.events.EventReporter;

import app.events.ReportEvent;

import batch.EventBatch;

import jaltabex.JaltaBex;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Runs one job chosen by taskType. Codes 0 to 5 each have their own branch.
 */
public final class BackgroundTask implements Runnable {
    public final int taskType;

    public BackgroundTask(int taskType) {
        this.taskType = taskType;
    }

    private final void noop() {}

    @Override
    public final void run() {
        switch (taskType) {
        case 0: {
            Module module;
            try {
                // A missing AppModule is thrown inside the try, so the catch below logs it with a
                // stack trace before rethrowing it wrapped.
                module = (Module) ModuleRegistry.modules.get(AppModule.class);
                if (module == null) {
                    throw new RuntimeException("Module not found: ".concat(AppModule.class.getName()));
                }
            } catch (Throwable e) {
                AppUtils.warn("ExampleModuleManager",
                        "getModule " + String.valueOf(AppModule.class) + " NonNull error:" + e + ","
                        + Log.getStackTraceString(e), e);
                throw new RuntimeException("Failed to get module: ".concat(AppModule.class.getName()), e);
            }
            AppModule appModule = (AppModule) module;
            StorageHelper manager;
            // Creating the singleton under the class lock keeps two tasks from building separate
            // StorageHelper instances.
            synchronized (StorageHelper.class) {
                if (StorageHelper.instance == null) {
                    StorageHelper.instance = new StorageHelper(0);
                }
                manager = StorageHelper.instance;
            }
            ConcurrentHashMap packages = (ConcurrentHashMap) manager.primary;
            AppUtils.log(2, "OfflinePackageManager", "init start");
            try {
                manager.loadCachedPackages();
                AppUtils.log(2, "OfflinePackageManager", "after loadCachedPackages, packages: " + packages.size());
                AppUtils.log(2, "OfflinePackageManager", "init completed, packages: " + packages.size());
            } catch (Exception e) {
                AppUtils.log(4, "OfflinePackageManager", "init error: " + e.getMessage());
            } finally {
                // Runs whether or not loadCachedPackages throws; the exception itself is only
                // logged.
                manager.onInitFinished();
            }
            return;
        }
        case 1:
            // Code 1 has no work and returns at once.
            break;
        case 2:
            // The flag is TRUE only while getDefaultUserAgent runs.
            JaltaBex.loadingUserAgent = Boolean.TRUE;
            JaltaBex.cachedUserAgent = WebSettings.getDefaultUserAgent(JaltaBex.appContext);
            JaltaBex.loadingUserAgent = Boolean.FALSE;
            break;
        case 3:
            AppUtils.log(2, "SReporter", "report by timeout flush");
            EventReporter.startReportLoop();
            return;
        case 4:
            ArrayList<ReportEvent> arrayList3;
            // Drains the queue in batches of at most 500 events
            while (true) {
                arrayList3 = new ArrayList<>();
                while (arrayList3.size() < 500) {
                    ReportEvent event = (ReportEvent) EventReporter.pendingEvents.poll();
                    if (event == null) {
                        break;
                    }
                    arrayList3.add(event);
                }
                // An empty poll ends the loop and clears reportRunning; for example, 1200 queued
                // events go out as 500, 500 and 200, and the fourth poll exits. Events queued in
                // the meantime join later batches.
                if (arrayList3.isEmpty()) {
                    AppUtils.log(2, "SReporter", "exit batch report loop.");
                    EventReporter.reportRunning.set(false);
                    return;
                }
                // Each batch gets a fresh id ending in _evt; the loop leaves only through the
                // return above, so control never falls into case 5.
                EventReporter.reportBatch(arrayList3, IdGenerator.createRandomId() + "_evt");
            }
        case 5: {
            AppUtils.log(2, "SReporter", "execute async flush...");
            long elapsedRealtime2 = SystemClock.elapsedRealtime();
            ArrayList<ReportEvent> arrayList4 = new ArrayList<>();
            // Takes at most 3000 events in one pass, and any beyond that stay queued for a later
            // run.
            while (arrayList4.size() < 3000) {
                ReportEvent poll3 = (ReportEvent) EventReporter.pendingEvents.poll();
                if (poll3 == null) {
                    break;
                }
                arrayList4.add(poll3);
            }
            if (!arrayList4.isEmpty()) {
                String s3 = IdGenerator.createRandomId() + "_flush";
                try {
                    JSONObject jsonObject3 = EventReporter.buildPayload(arrayList4);
                    AppUtils.log(2, "SReporter", "flushing event:" + arrayList4.size());
                    // The payload is cached under the same _flush id that is later passed to
                    // EventBatch.
                    EventReporter.cacheEvents(s3, jsonObject3);
                    AppUtils.log(2, "SReporter", "flushing event end cost:" + (SystemClock.elapsedRealtime() - elapsedRealtime2));
                } catch (Exception ex3) {
                    AppUtils.warn("SReporter", "report to server error", ex3);
                }
                // The events are handed on even if building or caching the payload failed.
                ThreadUtils.executeAsync(new EventBatch(arrayList4, 3, s3));
            }
            return;
        }
        }
    }
}
