package app.api;

import Y2.s_2;

import androidx.emoji2.text.r_2;

import app.analytics.Analytics;

import java.util.LinkedHashMap;

public final class AnalyticsEvents {
    public boolean enabled;
    public boolean tracked;
    public String label;

    public static void logOpenSite(String url, String title) {
        X2.b[] pairs = new X2.b[2];
        pairs[0] = new X2.b("url", m3.b.g0(512, r_2.q(url)));
        pairs[1] = new X2.b("title", m3.b.g0(512, title));
        LinkedHashMap map = new LinkedHashMap<>(s_2.u0(2));
        s_2.x0(pairs, map);
        // The event name is fixed; only the two pair values vary between calls.
        Analytics.log("native_open_site", map);
    }

    public static void logSearch(String alternative) {
        String alternative2;
        // Any kind outside these four values is logged as "unknown", so the event only ever
        // carries a fixed set of values.
        if (Y2.g_2.y0(new String[]{"url", "question", "web", "suggestion"}).contains(alternative)) {
            alternative2 = alternative;
        } else {
            alternative2 = "unknown";
        }
        Analytics.log("native_search", s_2.v0(new X2.b("kind", alternative2)));
    }
}
