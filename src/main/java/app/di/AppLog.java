package app.di;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * Helpers that log under the "PelbeNor" tag. Failures inside the Log calls are swallowed.
 */
public abstract class AppLog {
    public static final Pattern sanitizer = Pattern.compile("^[A-Za-z0-9_.-]{1,64}$");

    // Values that do not match the sanitizer pattern are logged as "unknown"
    public static String formatComponentLine(String component, String operation, String category) {
        // Arguments must be non-null, because Pattern.matcher throws NullPointerException on null.
        if (!sanitizer.matcher(component).matches()) {
            component = null;
        }
        if (component == null) {
            component = "unknown";
        }
        if (!sanitizer.matcher(operation).matches()) {
            operation = null;
        }
        if (operation == null) {
            operation = "unknown";
        }
        if (!sanitizer.matcher(category).matches()) {
            category = null;
        }
        if (category == null) {
            category = "unknown";
        }
        // For example, ("tabs", "open", "io") gives "component=tabs operation=open category=io"
        // when all three match.
        return "component=" + component + " operation=" + operation + " category=" + category;
    }

    public static void logError(String component, String operation, String category, Throwable error) {
        String line = formatComponentLine(component, operation, category);
        try {
            if (error == null) {
                Log.e("PelbeNor", line);
                return;
            }
            // Only the exception type and stack trace are logged, never its message
            RuntimeException wrapped = new RuntimeException("sourceType=".concat(error.getClass().getName()));
            // The original is not attached as a cause, so neither its message nor its cause chain
            // reaches the log.
            wrapped.setStackTrace(error.getStackTrace());
            Log.e("PelbeNor", line, wrapped);
        } catch (Throwable ignored) {
        }
    }

    public static void warn(String component, String operation, String category) {
        try {
            Log.w("PelbeNor", formatComponentLine(component, operation, category));
        } catch (Throwable ignored) {
        }
    }
}
