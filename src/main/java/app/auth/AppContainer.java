package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (file "aib_native_preferences"), with the context and the dependency
 * container they were built from. The theme is "dark" unless "light" was stored.
 */
public final class AppContainer {
    public final Context context;
    public final app.di.AppContainer diContainer;
    public final SharedPreferences preferences;

    public AppContainer(Context context, app.di.AppContainer diContainer) {
        this.context = context;
        this.diContainer = diContainer;
        this.preferences = context.getSharedPreferences("aib_native_preferences", Context.MODE_PRIVATE);
    }

    public final String getTheme() {
        return preferences.getString("theme", "dark");
    }
}
