/*
 * Holds a read-only bookmark list with a folder order, enabled and offline flags and an expiry,
 * and answers lookups by URL and by category. URL lookups compare normalized forms, so differences
 * in scheme and host case or a default port don't matter.
 */
package app.data;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BookmarkStore {
    public final long expiry;
    public final List folderOrder;
    public final boolean enabled;
    public final List bookmarks;
    public final boolean offline;

    public BookmarkStore(List bookmarks, List items, boolean enabled, boolean offline, long expiry) {
        // The lists are copied before wrapping, so later changes to the caller's lists don't reach
        // the store.
        this.bookmarks = Collections.unmodifiableList(new ArrayList(bookmarks));
        this.folderOrder = Collections.unmodifiableList(new ArrayList(items));
        this.enabled = enabled;
        this.offline = offline;
        this.expiry = expiry;
    }

    public final Bookmark findByUrl(String url) {
        // The first bookmark in list order whose normalized URL matches wins; no match returns
        // null.
        String key = normalize(url);
        for (Bookmark b : (List<Bookmark>) this.bookmarks) {
            if (normalize(b.url).equals(key)) {
                return b;
            }
        }
        return null;
    }

    // Bookmarks in folder order, filtered by category and expiry of pinned entries
    public final ArrayList filterByCategory(Category category, long nowMs) {
        ArrayList result = new ArrayList();
        if (this.enabled) {
            // The outer loop over folderOrder sets the output order: an id listed twice yields its
            // bookmarks twice, and bookmarks whose id isn't listed are left out.
            for (String folderId : (List<String>) this.folderOrder) {
                for (Bookmark b : (List<Bookmark>) this.bookmarks) {
                    // A null category matches every bookmark; pinned bookmarks stay only while
                    // nowMs is at most expiry.
                    if (b.id.equals(folderId) && (category == null || category == b.category) && (!b.pinned || nowMs <= this.expiry)) {
                        result.add(b);
                    }
                }
            }
        }
        return result;
    }

    public static String normalize(String url) {
        try {
            URI uri = URI.create(url);
            String rawAuthority = uri.getRawAuthority();
            // Text without an authority, and any parse error including a missing scheme, comes
            // back unchanged.
            if (rawAuthority == null) {
                return url;
            }
            String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
            String host = rawAuthority.toLowerCase(Locale.ROOT);
            if ("https".equals(scheme) && host.endsWith(":443")) {
                host = host.substring(0, host.length() - 4);
            }
            if ("http".equals(scheme) && host.endsWith(":80")) {
                host = host.substring(0, host.length() - 3);
            }
            String rawPath = uri.getRawPath();
            String path = rawPath == null || rawPath.isEmpty() ? "/" : rawPath;
            String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
            String fragment = uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment();
            return scheme + "://" + host + path + query + fragment;
        } catch (Exception e) {
            return url;
        }
    }
}
