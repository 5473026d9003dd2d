/*
 * Serves the discovery catalog from JSON. fetchAsync queues a LoginTask on a single-thread
 * executor with a fresh cancel flag. parseDiscovery turns a response body into a BookmarkStore,
 * and readCachedOrLegacy rebuilds one from content-cache.json or, failing that, from the legacy
 * bootstrap data. writeAtomically replaces a file as a whole through AtomicFile.
 */
package app.auth;

import android.util.AtomicFile;

import app.api.CatalogApi;

import app.data.Bookmark;
import app.data.BookmarkStore;
import app.data.Category;
import app.data.DiscoverySource;
import app.data.LinkResolver;

import callbacks2.ResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonContentCache implements DiscoverySource {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final CatalogApi config;
    public final AtomicFile cacheFile;
    public final QrSymbolDecoder legacyCache;

    public JsonContentCache(CatalogApi c, File d, QrSymbolDecoder l) {
        legacyCache = l;
        config = c;
        cacheFile = new AtomicFile(new File(d, "content-cache.json"));
    }

    public FlagCanceller fetchAsync(String url,
            ResultListener callback) {
        AtomicBoolean cancelled = new AtomicBoolean();
        EXECUTOR.execute(new LoginTask(this, cancelled, url, callback));
        // The canceller and the queued task share the same AtomicBoolean.
        return new FlagCanceller(7, cancelled);
    }

    /**
     * Throws JSONException when code is not SUCCESS or when data or its content object is missing,
     * since getJSONObject throws when a key is absent.
     */
    public static BookmarkStore parseDiscovery(byte[] data, boolean cached)
            throws JSONException {
        JSONObject root = new JSONObject(new String(data, StandardCharsets.UTF_8));
        if (!"SUCCESS".equals(root.optString("code"))) {
            throw new JSONException("API failure");
        }
        JSONObject payload = root.getJSONObject("data");
        JSONObject discovery = payload.getJSONObject("content");
        ArrayList<Bookmark> items = new ArrayList<>();
        ArrayList<String> popular = new ArrayList<>();
        if (discovery != null) {
            JSONArray rawItems = discovery.optJSONArray("items");
            HashSet<String> seen = new HashSet<>();
            if (rawItems != null) {
                // Keeps only complete https items with unique ids, at most 500 are read
                for (int i = 0; i < Math.min(500, rawItems.length()); i++) {
                    JSONObject item = rawItems.getJSONObject(i);
                    String url = item.optString("url");
                    // An item also needs LinkResolver mode 2 and a boolean sponsored field, and
                    // for a repeated id only the first occurrence is kept.
                    if (!item.optString("id").isEmpty() && !item.optString("title").trim().isEmpty() && url.startsWith("https://") && LinkResolver.parse(url).mode == 2 && (item.opt("sponsored") instanceof Boolean) && seen.add(item.getString("id"))) {
                        items.add(new Bookmark(item.getString("id"), item.getString("title"), item.getString("url"), Category.parse(item.getString("category")), item.optString("groupId"), item.optString("artworkUrl"), item.optString("source"), item.optString("summary"), item.getBoolean("sponsored")));
                    }
                }
            }
            JSONArray rawPopular = discovery.optJSONArray("popular");
            if (rawPopular != null) {
                for (int i = 0; i < Math.min(500, rawPopular.length()); i++) {
                    String id = rawPopular.getString(i);
                    // Popular ids keep their order, and each is kept once and only if it names an
                    // accepted item.
                    if (seen.contains(id) && !popular.contains(id)) {
                        popular.add(id);
                    }
                }
            }
        }
        // The store is marked cached when the caller says so or when extra.source is stale; a
        // missing commercialExpiresAtMs becomes 0 and a missing configured flag becomes false.
        return new BookmarkStore(items, popular, discovery != null && discovery.optBoolean("configured"), cached || root.optJSONObject("extra") != null && "stale".equals(root.getJSONObject("extra").optString("source")), payload.optLong("commercialExpiresAtMs", 0L));
    }

    public BookmarkStore readCachedOrLegacy() {
        try {
            // Any failure here, such as a missing file or a non-SUCCESS body, falls back to the
            // legacy bootstrap.
            return parseDiscovery(cacheFile.readFully(), true);
        } catch (Exception ignored) {
            try {
                JSONObject bootstrap = legacyCache.loadBootstrap();
                JSONObject discovery = bootstrap == null ? null : bootstrap.optJSONObject("discovery");
                // A missing discovery object makes the String constructor throw on null, so that
                // case also ends in null; both paths mark the result as cached.
                return parseDiscovery(discovery == null ? null : discovery.toString().getBytes(StandardCharsets.UTF_8), true);
            } catch (Exception ignoredx) {
                return null;
            }
        }
    }

    public static void writeAtomically(AtomicFile file, byte[] data)
            throws IOException {
        File dir = file.getBaseFile().getParentFile();
        // Missing parent directories are created first, and if that fails the method aborts before
        // writing anything.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("No directory");
        }
        FileOutputStream out = file.startWrite();
        try {
            out.write(data);
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }
}
