package sdk.text;

import validation.AppUtils;

/** String building used by the SDK's request and error logging. */
public final class StringUtils {

    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** prefix followed by the number, e.g. ("http_status=", 404) gives "http_status=404". */
    public static String concatWithInt(int value, String prefix) {
        return prefix + value;
    }

    /** Logs the builder's text followed by the throwable's message at the given level. */
    public static void logWithMessage(Throwable e, StringBuilder message, int level, String tag) {
        message.append(e.getMessage());
        AppUtils.log(level, tag, message.toString());
    }
}
