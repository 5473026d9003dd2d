/*
 * Content categories; parse matches a name in any case and falls back to WEB for unknown or null
 * input.
 */
package app.data;

import java.util.Locale;

public enum Category {
    GAME,
    DRAMA,
    NEWS,
    SHORT,
    TOOL,
    WEB;

    public static Category parse(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return WEB;
        }
    }
}
