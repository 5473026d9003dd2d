/*
 * Static store of app environment values that builds a user-agent line for an SDK. It holds the
 * app context, the host and environment ids, and lazily cached version code, version name,
 * channel, SDK directory and user agent. Each getter returns its cache when set and otherwise
 * looks the value up, caching only a usable result, so a failed lookup is tried again on the next
 * call. getUserAgent combines those getters with install id, language, OS, device and time-zone
 * fields into one string.
 */
package jaltabex;

import app.pelbenor.MultiTypeAdapter;

import app.locale.LanguageList;
import app.locale.LanguageOption;

import app.util.DeviceIdentifiers;
import app.util.IdGenerator;
import app.util.ListenerRegistry;
import app.util.ThreadUtils;

import hostapp.ServiceBundle;

import prefs2.LaunchPrefs;

import validation.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public abstract class JaltaBex {
    public static Context appContext;
    public static String cachedChannel;
    public static Integer cachedVersionCode;
    public static String cachedVersionName;
    /**
     * volatile, so a value written on another thread is seen by the next getUserAgent call.
     */
    public static volatile String hostSpid = "";
    public static volatile String projectEnv = "prod";
    public static String cachedUserAgent;
    public static File sdkDir;
    public static ServiceBundle provider;
    public static Boolean initialized = Boolean.FALSE;
    public static Boolean loadingUserAgent = Boolean.FALSE;

    public static int getAppVersionCode() {
        Integer cached = cachedVersionCode;
        if (cached != null) {
            return cached.intValue();
        }
        try {
            ServiceBundle serviceBundle = provider;
            if (serviceBundle != null) {
                serviceBundle.getClass();
            }
        } catch (Exception ex) {
            AppUtils.logWarning("SEnv", "getAppVersionCode from provider error: " + ex.getMessage(), ex);
        }
        try {
            Context context = appContext;
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                int versionCode = packageInfo.versionCode;
                // Only a positive code is cached. With no context, a failed lookup or a code of 0,
                // the method returns 0 without caching, so the next call tries again.
                if (versionCode > 0) {
                    cachedVersionCode = Integer.valueOf(versionCode);
                    return versionCode;
                }
            }
        } catch (Exception ex) {
            AppUtils.logWarning("SEnv", "getAppVersionCode from PackageManager error: " + ex.getMessage(), ex);
        }
        return 0;
    }

    public static String getAppChannel() {
        String cached = cachedChannel;
        if (cached != null) {
            return cached;
        }
        try {
            ServiceBundle serviceBundle = provider;
            if (serviceBundle != null) {
                // Any non-null provider yields and caches "default". Without one, the empty string
                // comes back uncached.
                serviceBundle.getClass();
                cachedChannel = "default";
                return "default";
            }
        } catch (Exception ex) {
            AppUtils.logWarning("SEnv", "getHostAppChannel error: " + ex.getMessage(), ex);
        }
        return "";
    }

    public static String getAppVersionName() {
        String cached = cachedVersionName;
        if (cached != null) {
            return cached;
        }
        try {
            ServiceBundle serviceBundle = provider;
            if (serviceBundle != null) {
                serviceBundle.getClass();
            }
        } catch (Exception ex) {
            AppUtils.logWarning("SEnv", "getHostAppVersion from provider error: " + ex.getMessage(), ex);
        }
        try {
            Context context = appContext;
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                String versionName = packageInfo.versionName;
                // Only a non-empty name is cached. Otherwise the empty string is returned, and the
                // lookup repeats on the next call.
                if (versionName != null && !versionName.isEmpty()) {
                    cachedVersionName = versionName;
                    return versionName;
                }
            }
        } catch (Exception ex) {
            AppUtils.logWarning("SEnv", "getHostAppVersion from PackageManager error: " + ex.getMessage(), ex);
        }
        return "";
    }

    public static File getSdkDir() {
        // Built lazily under the app files directory. Before appContext is set, this returns null
        // and builds nothing.
        if (sdkDir == null && appContext != null) {
            File file = new File(appContext.getFilesDir().getAbsolutePath() + "/supersdk/");
            sdkDir = file;
            return file;
        }
        return sdkDir;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    public static String getUserAgent() {
        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        // Fallback agent made from the platform build fields, used whenever no cached agent is
        // set.
        String userAgent = "Mozilla/5.0 (Linux; Android " + release + "; " + model + " Build/" + Build.ID + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/133.0.6943.137 Mobile Safari/537.36 BackUpUA/0";
        try {
            // TextUtils.isEmpty treats null and empty alike, so an unset cache takes this branch.
            if (TextUtils.isEmpty(cachedUserAgent)) {
                if (!loadingUserAgent.booleanValue()) {
                    // Queued only while loadingUserAgent is false.
                    ThreadUtils.executeAsync(new tasks.BackgroundTask(2));
                }
                // A stored agent only fills cachedUserAgent. This call still returns the fallback,
                // and the stored value takes over from the next call.
                String stored = ((SharedPreferences) LaunchPrefs.launchPrefs.target).getString("cachedUserAgent", "");
                if (!stored.isEmpty()) {
                    cachedUserAgent = stored;
                }
            } else {
                userAgent = cachedUserAgent;
            }
        } catch (Throwable t) {
            Log.w("SEnv", "use cacheUserAgent fail:" + t.toString());
        }
        int registryState = ListenerRegistry.defaultValue;
        // install id: in memory, then stored, else a new random one that gets stored
        String installId;
        if (!DeviceIdentifiers.installId.isEmpty()) {
            installId = DeviceIdentifiers.installId;
        } else {
            MultiTypeAdapter store = LaunchPrefs.launchPrefs;
            installId = ((SharedPreferences) store.target).getString("__local_install_id", null);
            if (installId != null && !installId.isEmpty()) {
                DeviceIdentifiers.installId = installId;
            } else {
                int generatorState = IdGenerator.initialCounter;
                DeviceIdentifiers.installId = UUID.randomUUID().toString();
                store.putString("__local_install_id", DeviceIdentifiers.installId);
                installId = DeviceIdentifiers.installId;
            }
        }
        // language: saved choice, then the system locale if supported, else English
        int languageListState = LanguageList.state;
        String savedLanguage = ((SharedPreferences) LaunchPrefs.launchPrefs.target).getString("__lang", null);
        LanguageOption language = null;
        ArrayList languages = LanguageList.getLanguages();
        int size = languages.size();
        // With no saved code, or a saved code missing from the list, language stays null and the
        // system locale is tried next.
        for (int index = 0; index < size; index++) {
            LanguageOption option = (LanguageOption) languages.get(index);
            if (option.code.equals(savedLanguage)) {
                language = option;
                break;
            }
        }
        if (language == null) {
            String systemLanguage = Locale.getDefault().getLanguage();
            // Chinese is split by country: CN maps to zh-Hans and any other country to zh-Hant,
            // before matching the supported list.
            if ("zh".equals(systemLanguage)) {
                if ("CN".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                    systemLanguage = "zh-Hans";
                } else {
                    systemLanguage = "zh-Hant";
                }
            }
            ArrayList supported = LanguageList.getLanguages();
            int supportedSize = supported.size();
            for (int index = 0; index < supportedSize; index++) {
                LanguageOption option = (LanguageOption) supported.get(index);
                if (option.code.equals(systemLanguage)) {
                    language = option;
                    break;
                }
            }
            if (language == null) {
                Locale locale = Locale.ENGLISH;
                // English is built directly, so language is never null past this point.
                language = new LanguageOption("en", "English");
            }
        }
        // Offset in milliseconds, including daylight saving at this moment. For UTC+5:30 it is
        // 19800000, which gives hours 5 and minutes 330 % 60 = 30.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String sign = offset < 0 ? "-" : "+";
        // Java division truncates and the remainder keeps the dividend's sign. So UTC-3:30, offset
        // -12600000, gives hours -3 and minutes -30, which abs and the separate sign turn into
        // UTC-03:30.
        int hours = offset / 3600000;
        int minutes = (offset / 60000) % 60;
        // Tokens are appended in a fixed order. getAppVersionName and getAppChannel add the empty
        // string when unresolved, and the device id comes from DeviceIdentifiers.
        return userAgent + " SuperSDK/" + getSdkVersion() + " SDKVersionCode/1000001 HostSpid/" + hostSpid + " ProjectEnv/" + projectEnv + " HostAppVersion/" + getAppVersionName() + " InstallId/" + installId + " Language/" + language.code + " OsType/ANDROID AppChannel/" + getAppChannel() + " OsVersion/" + Build.VERSION.RELEASE + " OsVersionCode/" + Build.VERSION.SDK_INT + " DeviceId/" + DeviceIdentifiers.getOrCreateDeviceId() + " TimeZone/" + String.format("UTC%s%02d:%02d", sign, Integer.valueOf(Math.abs(hours)), Integer.valueOf(Math.abs(minutes))) + " SafeAreaTop/0 SafeAreaBottom/0";
    }

    /**
     * Logging failures are swallowed, so reporting a validation error never throws.
     */
    public static void logIdentityError(IllegalArgumentException ex) {
        try {
            AppUtils.log(4, "SEnv", "SDK identity validation failed: " + ex.getMessage());
        } catch (Throwable t) {
        }
    }
}
