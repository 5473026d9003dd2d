/*
 * Holds today's recommendation cache: the cache file, an optional bootstrap fallback, a generation
 * counter and one single-thread executor shared by every instance. parseCatalog turns a raw
 * response into a validated, unmodifiable item list and throws JSONException for anything
 * unusable. The same checks therefore apply to fetched bytes, the cache file and the bootstrap
 * copy.
 */
package app.auth;

import android.util.AtomicFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CatalogApi;
import app.data.AccountItem;
import app.data.LinkResolver;
import app.data.RecommendationSource;

public final class TodayCache implements RecommendationSource {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final int API_MAX = 500;

    static final int TODAY_CACHE_MAX = 2 * 1024 * 1024;

    public final CatalogApi api;
    public final QrSymbolDecoder fallback;
    public final AtomicFile file;
    /**
     * WriteCallback and CacheWriteTask compare this counter with the value they captured and drop
     * their result when the two differ.
     */
    public final AtomicLong generation = new AtomicLong();

    public static List parseCatalog(byte[] body) throws JSONException {
        // Bodies larger than TODAY_CACHE_MAX (2 MiB) are rejected before any decoding.
        if (body == null || body.length > TODAY_CACHE_MAX) throw new JSONException("No usable catalog");
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (!"SUCCESS".equals(json.optString("code"))) throw new JSONException("API failure");
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null && "empty".equals(extra.optString("source"))) throw new JSONException("Unavailable catalog");
        JSONArray rows = json.getJSONObject("data").getJSONArray("items");
        if (rows.length() > API_MAX) throw new JSONException("Too many recommendations");
        List<AccountItem> items = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject obj = rows.optJSONObject(i);
            // A row without a string url, title and id is skipped rather than failing the whole
            // parse.
            if (obj == null || !(obj.opt("url") instanceof String) || !(obj.opt("title") instanceof String) || !(obj.opt("id") instanceof String)) continue;
            String url = obj.getString("url"), title = obj.getString("title"), id = obj.getString("id");
            // A row is also skipped for an empty id, a blank title, a URL that LinkResolver does
            // not give mode 2, a URL that is not http or https, or an id already seen, so the
            // first row with a given id wins.
            if (id.isEmpty() || title.trim().isEmpty() || LinkResolver.parse(url).mode != 2 || !url.matches("(?i)^https?://.*") || !ids.add(id)) continue;
            // i is the row's index in the original array, so skipped rows leave gaps in these
            // positions.
            items.add(new AccountItem(id, url, title, false, i, obj.optString("blurb", ""), Boolean.TRUE.equals(obj.opt("sponsored"))));
        }
        // An empty items array yields an empty list, but a non-empty array with no valid rows is
        // an error.
        if (rows.length() > 0 && items.isEmpty()) throw new JSONException("No valid recommendations");
        boolean current;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            format.setLenient(false);
            // fetchedAt must be at most 24 hours old. Fractional seconds before the Z or the
            // offset are stripped first, so "T10:00:00.250Z" parses as "T10:00:00Z". A future time
            // also counts as current, while a missing or unparseable one does not.
            current = System.currentTimeMillis() - format.parse(json.getJSONObject("extra").getString("fetchedAt").replaceFirst("\\.[0-9]+(?=Z|[+-][0-9]{2}:[0-9]{2}$)", "")).getTime() <= 86_400_000L;
        } catch (Exception ignored) { current = false; }
        // Pinned items are kept only when the catalog is current.
        if (!current) items.removeIf(i -> i.pinned);
        return Collections.unmodifiableList(items);
    }

    public TodayCache(CatalogApi api, File dir, QrSymbolDecoder fallback) {
        this.api = api;
        this.fallback = fallback;
        file = new AtomicFile(new File(dir, "today-cache.json"));
    }
}
