/*
 * Pairs a CatalogApi with an atomic JSON cache file in the given files directory, and offers a
 * shared single-thread executor for ordered background work. writeCache replaces the file through
 * AtomicFile's start, finish and fail protocol. parseExplore turns a response envelope into a
 * Payload of sections, and it rejects the whole response at the first invalid or oversized part
 * instead of returning a partial result.
 */
package app.auth;

import android.util.AtomicFile;

import app.api.CatalogApi;
import app.data.AccountItem;
import app.data.ExploreSource;
import app.data.LinkResolver;
import app.data.Payload;
import app.data.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExploreCache implements ExploreSource {
    /**
     * One thread is shared by all instances, so tasks submitted here run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final CatalogApi store;
    public final AtomicFile cacheFile;

    public ExploreCache(CatalogApi store, File filesDir) {
        this.store = store;
        this.cacheFile = new AtomicFile(new File(filesDir, "explore-cache.json"));
    }

    public static void writeCache(ExploreCache cache, byte[] bytes) throws IOException {
        AtomicFile file = cache.cacheFile;
        java.io.File parent = file.getBaseFile().getParentFile();
        // The parent directory is created on demand. If mkdirs fails and the directory still does
        // not exist, the method aborts before any write starts.
        if (!parent.exists() && !parent.mkdirs()) throw new IOException("Cannot create explore cache");
        FileOutputStream out = file.startWrite();
        // finishWrite commits the new bytes. On a write error, failWrite discards the partial file
        // so the previous cache stays intact, and the error is then rethrown.
        try { out.write(bytes); file.finishWrite(out); }
        catch (IOException error) { file.failWrite(out); throw error; }
    }

    /**
     * Throws JSONException unless code is SUCCESS and every limit and site check passes. There may
     * be at most 100 sections and at most 500 sites counted across all sections; for example,
     * sections of 300 and 250 sites fail while the second is read.
     */
    public static Payload parseExplore(byte[] bytes, boolean stale) throws JSONException {
        JSONObject envelope = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        if (!"SUCCESS".equals(envelope.optString("code"))) throw new JSONException("Explore API failure");
        JSONArray sectionsJson = envelope.getJSONObject("data").getJSONArray("sections");
        if (sectionsJson.length() > 100) throw new JSONException("Too many explore sections");
        ArrayList<Section> sections = new ArrayList<>();
        int totalSites = 0;
        for (int i = 0; i < sectionsJson.length(); i++) {
            JSONObject sectionJson = sectionsJson.getJSONObject(i);
            JSONArray sitesJson = sectionJson.getJSONArray("sites");
            totalSites += sitesJson.length();
            if (totalSites > 500) throw new JSONException("Too many explore sites");
            ArrayList<AccountItem> sites = new ArrayList<>();
            for (int j = 0; j < sitesJson.length(); j++) {
                JSONObject siteJson = sitesJson.getJSONObject(j);
                String siteId = siteJson.getString("id"), title = siteJson.getString("title"), url = siteJson.getString("url");
                // Each site needs a non-empty id, a non-blank title, and an https URL that
                // LinkResolver reports as mode 2. A single bad site rejects the whole response.
                if (siteId.isEmpty() || title.trim().isEmpty() || !url.startsWith("https://") || LinkResolver.parse(url).mode != 2)
                    throw new JSONException("Invalid explore site");
                // j, the site's index within its own section, is passed along with the fixed
                // remaining arguments.
                sites.add(new AccountItem(siteId, url, title, false, j, "", false));
            }
            sections.add(new Section(sectionJson.getString("id"), sectionJson.getString("title"), sites));
        }
        JSONObject extra = envelope.optJSONObject("extra");
        if (!stale && extra != null) {
            "stale".equals(extra.optString("source"));
        }
        return new Payload(sections);
    }

}
