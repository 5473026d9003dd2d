package locale;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The values the language dialog may store as "languagePref": "system" (follow the device) and
 * every AppLanguage tag.
 */
public final class LanguageCodes {
    public static final Set<String> supported;

    static {
        Set<String> codes = new LinkedHashSet<>();
        codes.add("system");
        codes.addAll(LocaleHelper.SUPPORTED_TAGS);
        supported = Collections.unmodifiableSet(codes);
    }

    private LanguageCodes() {
    }
}
