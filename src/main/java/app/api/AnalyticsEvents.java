/*
 * Reports two analytics events: an opened site, with its URL reduced by reportedUrl and both URL
 * and title cut to 512 characters, and a search input kind mapped onto a fixed set of four names.
 */
package app.api;

import app.analytics.Analytics;
import app.browser.UrlNormalizer;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public final class AnalyticsEvents {
    public boolean enabled;
    public boolean tracked;
    public String currentRoute;

    public static void recordAccess(String url, String title) {
        Pair[] pairs = new Pair[2];
        pairs[0] = new Pair("url", StringsKt.take(reportedUrl(url), 512));
        pairs[1] = new Pair("title", StringsKt.take(title, 512));
        // Insertion order keeps url before title in the reported map; mapCapacity sizes it for the
        // two pairs.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(2));
        MapsKt.putAll(map, pairs);
        Analytics.track("native_open_site", map);
    }

    /**
     * The opened site as reported: its canonical URL without query or fragment, or "" when it is
     * not a web URL.
     */
    public static String reportedUrl(String url) {
        try {
            String key = UrlNormalizer.key(url);
            int query = key.indexOf('?');
            return query < 0 ? key : key.substring(0, query);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static void logInputSource(String alternative) {
        String alternative2;
        // Any other value, null included, is reported as "unknown", so the kind stays within five
        // values.
        if (SetsKt.setOf(new String[]{"url", "question", "web", "suggestion"}).contains(alternative)) {
            alternative2 = alternative;
        } else {
            alternative2 = "unknown";
        }
        Analytics.track("native_search", MapsKt.mapOf(new Pair("kind", alternative2)));
    }
}
