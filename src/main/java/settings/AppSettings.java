/*
 * Loads one named settings JSON into settingsJson and then asks a server for a fresh copy. The
 * constructor sets the order. It first tries the string cached in SharedPreferences under
 * cacheKey, which is parsed and wrapped by SettingsUtil.normalize. If that string is missing,
 * empty or unparsable, it reads the JSON file bundled in the assets. Last, it builds a query path
 * and hands a SettingsFetchTask to ThreadUtils.executeAsync. settingsJson is the state these steps
 * share, and it stays null if neither local source yields data.
 */
package settings;

import app.pelbenor.MultiTypeAdapter;
import app.settings.SettingsFetchTask;
import app.ui.support.MultiHandler;
import app.util.DeviceIdentifiers;
import app.util.ThreadUtils;

import jaltabex.JaltaBex;

import validation.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.InputStream;

import org.json.JSONObject;

public final class AppSettings {
    private static final String TAG = "SSettings";

    public final String name;
    public final String configName;
    /**
     * For prefsName "default" this is "settings_data_default", and prefs opens "settings_default".
     */
    public final String cacheKey;
    public final MultiTypeAdapter prefs;

    /**
     * The field is volatile, so threads other than the loading one see the latest object reference
     * assigned here.
     */
    public volatile JSONObject settingsJson;

    public AppSettings(String prefsName, String configName) {
        this.name = prefsName;
        this.configName = configName;
        this.cacheKey = "settings_data_".concat(prefsName);
        this.prefs = new MultiTypeAdapter("settings_".concat(prefsName));

        AppUtils.log(2, TAG, "Settings [" + prefsName + "] initializing...");

        // Cached settings take precedence; the bundled asset is only the fallback.
        String cached = ((SharedPreferences) prefs.target).getString(cacheKey, null);
        // The check short-circuits, so loadFromCache runs only on a non-empty string. Its false
        // return after a parse error also falls back to the asset.
        if (cached == null || cached.isEmpty() || ! loadFromCache(cached)) {
            loadFromAssets();
        }

        // Always refresh from the server, whatever was loaded locally.
        fetchFromRemote();
    }

    /**
     * Returns true only when both parsing and normalize succeed. settingsJson is assigned after
     * normalize, so a failure leaves it unchanged. A cached {"a":1} becomes
     * {"code":"SUCCESS","msg":"","data":{"a":1}}.
     */
    private boolean loadFromCache(String json) {
        try {
            JSONObject raw = new JSONObject(json);
            JSONObject normalized = SettingsUtil.normalize(raw);
            settingsJson = normalized;
            AppUtils.log(2, TAG, "Settings [" + name + "] loaded from cache");
            return true;
        } catch (Exception e) {
            AppUtils.warn(TAG, "loadFromCache parse error: " + e.getMessage(), e);
            return false;
        }
    }

    public final void loadFromAssets() {
        Context ctx = JaltaBex.appContext;
        // Without the application context there is no asset access. The method returns quietly and
        // leaves settingsJson untouched.
        if (ctx == null) {
            AppUtils.log(3, TAG, "loadFromAssets: context is null");
            return;
        }

        // Locate the snapshot bundled inside the APK
        //   - default → assets/settings.json
        //   - xxx     → assets/settings_xxx.json
        String fileName;
        if ("default".equals(name)) {
            fileName = "settings.json";
        } else {
            fileName = "settings_" + name + ".json";
        }

        try {
            InputStream is = ctx.getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            int len = is.read(buffer);
            is.close();
            // An empty file leaves settingsJson unchanged. Asset JSON is stored as parsed, without
            // going through normalize.
            if (len > 0) {
                String json = new String(buffer, 0, len, "UTF-8");
                JSONObject obj = new JSONObject(json);
                settingsJson = obj;
                AppUtils.log(2, TAG, "Settings [" + name + "] loaded from assets: " + fileName);
            }
        } catch (Exception e) {
            // A missing file, an I/O failure or bad JSON all end here, are logged at level 3, and
            // leave settingsJson as it was.
            AppUtils.log(3, TAG, "loadFromAssets [" + name + "] no built-in file: " + e.getMessage());
        }
    }

    /**
     * Hands the request to ThreadUtils.executeAsync. Its handler is built with 12 and this instance.
     */
    public final void fetchFromRemote() {
        // Every input is read fresh on each call, so a later call reflects the current channel,
        // version and device id.
        String appChannel = JaltaBex.getAppChannel();
        int appVersionCode = JaltaBex.getAppVersionCode();
        String spid = JaltaBex.hostSpid;
        String projectEnv = JaltaBex.projectEnv;
        String deviceId = DeviceIdentifiers.getOrCreateDeviceId();
        int sdkInt = Build.VERSION.SDK_INT;
        String release = Build.VERSION.RELEASE;

        // Build the request path with its query parameters.
        StringBuilder builder = new StringBuilder("/v2/settings");
        // appendParam puts "?" before the first parameter and "&" before the rest. With spid "42",
        // env "prod", a null configName, channel "store" and version 7, the path begins
        // "/v2/settings?spid=42&channel=store&app_version_code=7".
        SettingsUtil.appendParam(builder, "spid", spid);
        // Adds env only for a non-default environment. For example, "staging" adds "&env=staging",
        // while "" and "prod" add nothing.
        if (!projectEnv.isEmpty() && !"prod".equals(projectEnv)) {
            SettingsUtil.appendParam(builder, "env", projectEnv);
        }
        // A null or whitespace-only configName is left out of the query.
        if (configName != null && !configName.trim().isEmpty()) {
            SettingsUtil.appendParam(builder, "configName", configName);
        }
        SettingsUtil.appendParam(builder, "channel", appChannel);
        SettingsUtil.appendParam(builder, "app_version_code", String.valueOf(appVersionCode));
        SettingsUtil.appendParam(builder, "device_id", deviceId);
        SettingsUtil.appendParam(builder, "os_type", "ANDROID");
        SettingsUtil.appendParam(builder, "os_version_code", String.valueOf(sdkInt));
        SettingsUtil.appendParam(builder, "os_version", release);
        String path = builder.toString();

        if (path == null || path.isEmpty()) {
            AppUtils.log(3, TAG, "fetchFromRemote [" + name + "] path is empty");
            return;
        }
        AppUtils.log(2, TAG, "Fetching settings [" + name + "] from path: " + path);

        // The request runs on ThreadUtils' worker, so this method returns before any response
        // arrives.
        ThreadUtils.executeAsync(new SettingsFetchTask(path, new MultiHandler(12, this)));
    }
}
