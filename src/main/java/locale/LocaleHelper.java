package locale;

import android.content.Context;
import android.content.res.Configuration;

import com.pelbenor.app.R;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The app language setting: the supported tags, their names for the settings dialog, and the
 * context that shows the app in the chosen language.
 */
public final class LocaleHelper {
    /** The AppLanguage tags; a stored "languagePref" outside this set is ignored. */
    public static final Set<String> SUPPORTED_TAGS;

    static {
        Set<String> tags = new LinkedHashSet<>();
        for (AppLanguage language : AppLanguage.ENTRIES) {
            tags.add(language.tag);
        }
        SUPPORTED_TAGS = Collections.unmodifiableSet(tags);
    }

    private LocaleHelper() {
    }

    /** "system" gives the "system default" label; a language tag gives the language's own name. */
    public static String displayName(Context context, String tag) {
        if (!SUPPORTED_TAGS.contains(tag)) {
            return context.getString(R.string.language_system);
        }
        Locale locale = Locale.forLanguageTag(tag);
        return locale.getDisplayName(locale);
    }

    /**
     * The context with the stored language ("languagePref" in the "pelbenor_api_env" preferences,
     * written by the settings dialog) applied; with "system" or no valid choice, base itself.
     */
    public static Context wrap(Context base) {
        String tag;
        try {
            tag = base.getSharedPreferences("pelbenor_api_env", 0).getString("languagePref", null);
        } catch (ClassCastException e) {
            tag = null;
        }
        if (tag == null || !SUPPORTED_TAGS.contains(tag)) {
            return base;
        }
        Locale locale = Locale.forLanguageTag(tag);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
