package settings;

import validation.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers for building settings requests and shaping settings JSON.
 */
public abstract class SettingsUtil {

    public static final HashMap cache = new HashMap();

    /** Appends a URL-encoded query parameter; a null value is sent as empty. */
    public static void appendParam(StringBuilder sb, String key, String value) {
        // The first parameter gets "?" and later ones get "&", e.g.
        // "/v2/settings?spid=a&channel=b".
        boolean hasQuery = sb.indexOf("?") >= 0;
        sb.append(hasQuery ? "&" : "?");
        sb.append(key).append("=");
        String safeValue = value == null ? "" : value;
        try {
            sb.append(URLEncoder.encode(safeValue, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append("");
        }
    }

    /** Wraps bare settings in a code/msg/data envelope unless they already carry a code. */
    public static JSONObject normalize(JSONObject raw) {
        // Input that already carries "code" is returned as the same object.
        if (raw.has("code")) {
            return raw;
        }
        JSONObject normalized = new JSONObject();
        try {
            normalized.put("code", "SUCCESS");
            normalized.put("msg", "");
            normalized.put("data", raw);
        } catch (Exception e) {
            AppUtils.warn("SSettings", "normalizeRemoteSettings error: " + e.getMessage(), e);
            // If building the envelope fails, the unwrapped input is returned.
            return raw;
        }
        return normalized;
    }
}
