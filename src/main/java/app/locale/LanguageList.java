/*
 * Supplies the language choices for the app's locale setting. Each choice is a LanguageOption that
 * pairs a language code with the language's own name.
 */
package app.locale;

import util.LocaleNameComparator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class LanguageList {
    public static final int state = 0;

    static {
        new CopyOnWriteArraySet<>();
    }

    /**
     * Returns a new list of 18 options on every call, so callers may change it. The final sort
     * with LocaleNameComparator sets the display order, so the insertion order here does not
     * matter.
     */
    public static ArrayList getLanguages() {
        ArrayList list = new ArrayList();
        Locale locale = Locale.ENGLISH;
        list.add(new LanguageOption("en", "English"));
        new Locale("es", "ES");
        list.add(new LanguageOption("es", "Español"));
        new Locale("id", "ID");
        // Indonesian uses the code in, not id, so any code matching against this list must expect
        // in.
        list.add(new LanguageOption("in", "Bahasa Indonesia"));
        new Locale("ms", "MY");
        list.add(new LanguageOption("ms", "Bahasa Melayu"));
        new Locale("tl", "PH");
        list.add(new LanguageOption("fil", "Filipino"));
        new Locale("th", "TH");
        list.add(new LanguageOption("th", "ภาษาไทย"));
        new Locale("vi", "VN");
        list.add(new LanguageOption("vi", "Tiếng Việt"));
        new Locale("ja", "JP");
        list.add(new LanguageOption("ja", "日本語"));
        new Locale("ko", "KR");
        list.add(new LanguageOption("ko", "한국어"));
        new Locale("zh", "TW");
        // Chinese appears twice, told apart by the script tags zh-Hant and zh-Hans. The matching
        // zh-CN entry is added near the end.
        list.add(new LanguageOption("zh-Hant", "繁體中文"));
        new Locale("pt", "BR");
        list.add(new LanguageOption("pt", "Português"));
        new Locale("fr", "FR");
        list.add(new LanguageOption("fr", "Français"));
        new Locale("tr", "TR");
        list.add(new LanguageOption("tr", "Türkçe"));
        new Locale("ru", "RU");
        list.add(new LanguageOption("ru", "Русский"));
        new Locale("bn", "BD");
        list.add(new LanguageOption("bn", "বাংলা"));
        new Locale("hi", "IN");
        list.add(new LanguageOption("hi", "हिन्दी"));
        new Locale("de", "DE");
        list.add(new LanguageOption("de", "Deutsch"));
        new Locale("zh", "CN");
        list.add(new LanguageOption("zh-Hans", "简体中文"));
        list.sort(new LocaleNameComparator(1));
        return list;
    }
}
