/*
 * Insertion-ordered map that drops its eldest entry whenever it exceeds 128 entries.
 */
package app.auth;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap {
    private static final int CACHE_MAX = 128;

    @Override
    public boolean removeEldestEntry(Map.Entry eldest) { return size() > CACHE_MAX; }
}
