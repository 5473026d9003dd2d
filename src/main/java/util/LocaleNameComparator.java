package util;

import app.locale.LanguageOption;

import java.util.Comparator;

/**
 * Orders LanguageList's options by their display name (LanguageList passes kind 1).
 */
public final class LocaleNameComparator implements Comparator<Object> {
    public final int kind;

    public LocaleNameComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return ((LanguageOption) a).name.compareTo(((LanguageOption) b).name);
    }
}
