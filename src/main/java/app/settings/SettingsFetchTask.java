/*
 * Loads settings from a URL and applies them to the AppSettings held as the target of a
 * MultiHandler. The constructor's argument order picks the stage: with payload first it builds a
 * downloader whose payload is the URL; with owner first it builds an applier whose payload is the
 * response body. The applier puts the normalized JSON in memory, writes it to the prefs cache and
 * logs the keys received.
 */
package app.settings;

import validation.AppUtils;

import app.tasks.TaskRunnable;

import sdk.helper.SdkUtils;

import settings.AppSettings;

import settings.SettingsUtil;

import app.ui.support.MultiHandler;

import app.util.ThreadUtils;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Two stages. State 0 downloads with a blocking call and must run off the main thread. It then
 * posts state 1 to the main thread with the body, or a TaskRunnable (kind 8) carrying the IOException.
 */
public final class SettingsFetchTask implements Runnable {
    public final MultiHandler owner;
    public final String payload;
    // 0 = download the settings, 1 = apply a downloaded body
    public final int state;

    public SettingsFetchTask(MultiHandler owner, String payload) {
        this.state = 1;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Argument order alone selects this constructor over the one above; swapping the arguments
     * turns a download into an apply.
     */
    public SettingsFetchTask(String payload, MultiHandler owner) {
        this.state = 0;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any state other than 0 falls through to the apply branch.
        switch (state) {
            case 0:
                String url = payload;
                MultiHandler self = owner;
                try {
                    String result = SdkUtils.requestWithFallback(url, 30000, 1, null);
                    // Both outcomes are handed back to the main thread, so neither the apply step
                    // nor the error handling runs on the download thread.
                    ThreadUtils.runOnMainThread(new SettingsFetchTask(self, result));
                } catch (IOException e) {
                    ThreadUtils.runOnMainThread(new TaskRunnable(self, 8, e));
                }
                return;
            default:
                MultiHandler ref = owner;
                String body = payload;
                // A null or empty body is ignored without logging, leaving the current settings as
                // they were.
                if (body == null || body.isEmpty()) return;
                try {
                    // A parse or normalize failure throws before settingsJson is assigned, so the
                    // previous settings stay in place and only a log line is written.
                    JSONObject raw = new JSONObject(body);
                    ((AppSettings) ref.target).settingsJson = SettingsUtil.normalize(raw);
                    AppSettings remote = (AppSettings) ref.target;
                    String json = remote.settingsJson.toString();
                    // A cache write failure is logged and swallowed; the in-memory settings are
                    // already updated.
                    try {
                        remote.prefs.putString(remote.cacheKey, json);
                    } catch (Exception e) {
                        AppUtils.logError("SSettings", "saveToCache error: " + e.getMessage(), e);
                    }
                    // Keys are joined with ", ": a body with keys theme and lang logs "theme,
                    // lang", in the order the JSONObject iterator returns them.
                    StringBuilder keys = new StringBuilder();
                    Iterator<String> it = ((AppSettings) ref.target).settingsJson.keys();
                    while (it.hasNext()) {
                        if (keys.length() > 0) keys.append(", ");
                        keys.append(it.next());
                    }
                    AppUtils.log(2, "SSettings", "Settings [" + ((AppSettings) ref.target).name + "] fetched and cached, keys: " + keys);
                } catch (Exception e) {
                    AppUtils.logError("SSettings", "fetchFromRemote parse error: " + e.getMessage(), e);
                }
                return;
        }
    }
}
