package sdk.store;

import android.content.SharedPreferences;

import jaltabex.JaltaBex;

/**
 * The SDK's own preference store ("app_sp_sdk"), opened when this class loads; like the
 * prefs2 stores it needs JaltaBex.appContext to be set first.
 */
public final class SdkStorage {
    public static final SdkStorage instance = new SdkStorage("app_sp_sdk");

    public final SharedPreferences prefs;

    private SdkStorage(String name) {
        this.prefs = JaltaBex.appContext.getSharedPreferences(name, 0);
    }
}
