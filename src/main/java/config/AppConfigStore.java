package config;

import android.content.SharedPreferences;

import app.di.ContextSupplier;

import com.pelbenor.app.PelbeNorApplication;

/**
 * The app's configuration preferences ("pelbenor_api_env"): the API environment and the chosen
 * language ("languagePref").
 */
public final class AppConfigStore {
    public final SharedPreferences preferences;

    public AppConfigStore(PelbeNorApplication application) {
        this.preferences = (SharedPreferences) new ContextSupplier(application, 1).invoke();
    }

    /** The API environment; "prod" when none is stored. */
    public final String value() {
        return preferences.getString("env", "prod");
    }
}
