package app.locale;

/**
 * One entry of LanguageList: the code used in the "__lang" preference and the user agent's
 * "Language/" token, and the language's name written in that language.
 */
public final class LanguageOption {
    public final String code;
    public final String name;

    public LanguageOption(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
