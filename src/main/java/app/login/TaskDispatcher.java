/*
 * Runnable whose kind picks one job: kind 0 republishes login view-model state every second, kind
 * 2 runs a wrapped task and reports anything it throws, and kind 4 uploads or prunes cached event
 * report files. Every other kind drives the address bar's one-shot page script injection. Kind 0
 * and the default branch repost this same instance, forming one-second loops.
 */
package app.login;

import android.webkit.WebView;

import app.browser.AddressBarController;
import app.browser.BrowserViewState;

import web.SiteMetadataCallback;

import app.events.EventReporter;

import validation.AppUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

// Runs one of several posted tasks, chosen by kind, against the given target.
public final class TaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public TaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LoginFragment2 loginFragment2 = (LoginFragment2) target;
                if (loginFragment2.viewModel != null) {
                    loginFragment2.viewModel.publishState();
                }
                // Reposted even when viewModel is null, so this loop runs until its callback is
                // removed from the handler.
                loginFragment2.handler.postDelayed(this, 1000);
                return;
            case 2:
                Runnable runnable = (Runnable) target;
                try {
                    runnable.run();
                    return;
                } catch (Throwable e) {
                    HashMap stringStringHashMap = new HashMap();
                    stringStringHashMap.put("errorClass", e.getClass().getSimpleName());
                    EventReporter.reportEvent("runtime_exception", stringStringHashMap);
                    return;
                }
            case 4:
                File[] files = (File[]) target;
                File[] reportEventArray = files;
                for (File file : reportEventArray) {
                    // 3024000000 ms is 35 days. Older files are deleted unsent, and so are names
                    // under six characters, which would leave nothing once the last five are cut.
                    if (System.currentTimeMillis() - file.lastModified() > 3024000000L
                            || file.getName().length() < 6) {
                        AppUtils.log(2, "SReporter", "clear old cached report file");
                        file.delete();
                    } else {
                        try {
                            String content = new String(AppUtils.readAllBytes(file));
                            if (EventReporter.sendToServer(new JSONObject(content))) {
                                // The cache key is the file name minus its last five characters,
                                // e.g. a 12-character name gives a 7-character key.
                                EventReporter.clearLocalCache(
                                        file.getName()
                                                .substring(0, file.getName().length() - 5));
                                AppUtils.log(
                                        2,
                                        "SReporter",
                                        "checkAndReportLocalCachedEvents success, processed count="
                                                + files.length);
                            }
                        } catch (Exception e) {
                            AppUtils.logError(
                                    "SReporter", "checkAndReportLocalCachedEvents failed", e);
                            // A file whose read, parse or upload throws is deleted; one the server
                            // merely rejects stays for a later pass.
                            file.delete();
                        }
                    }
                }
                // Cleared after every file is handled, marking this pass finished.
                EventReporter.cacheRunning.set(false);
                return;
            default:
                AddressBarController addressBarController = (AddressBarController) target;
                if (addressBarController.pulseRunning) {
                    BrowserViewState state = addressBarController.pageInfo;
                    WebView webView = (WebView) addressBarController.webViewProvider.invoke();
                    // Injects at most once per scriptInjected flag, and only into a committed page
                    // that has finished loading without error; otherwise it waits for the next
                    // pulse.
                    if (!addressBarController.scriptInjected && webView != null && state != null
                            && state.hasCommittedDocument && !state.isLoading && state.error == null) {
                        addressBarController.scriptInjected = true;
                        webView.evaluateJavascript(
                                addressBarController.script,
                                new SiteMetadataCallback(addressBarController, state.currentUrl));
                    }
                    // Reposts every second while pulseRunning holds, even after injection.
                    addressBarController.pulseHost.postDelayed(this, 1000L);
                }
                return;
        }
    }
}
