package locale;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The languages the app's own screens can be switched to in Settings (besides "system"). tag is
 * the BCP 47 tag stored as "languagePref".
 */
public enum AppLanguage {
    ENGLISH("en"),
    CHINESE("zh");

    /** All entries in declaration order, as the settings dialog lists them. */
    public static final List<AppLanguage> ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));

    public final String tag;

    AppLanguage(String tag) {
        this.tag = tag;
    }
}
