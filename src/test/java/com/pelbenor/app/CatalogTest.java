/*
 * Tests the search suggestion debounce, the per-host caches of home data and the two-level site
 * icon cache against the stub server. Each test first stores consent so the activity starts
 * straight into the app, and then counts stub server requests through AccountTest.count to show
 * when the network was or was not hit. The offline test stops the shared server and starts it
 * again on port 443 in a finally block, because later tests reuse the static server field.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.auth.DiskCache;
import app.browser.ui.RequestQueue;
import app.search.SearchFragment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The catalog client and the home-data caches. */
public class CatalogTest extends AppTest {
    @Test
    public void suggestionsAfterTheDebounceAtMostFive() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        activity.showSearch("");
        idle();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(2131296590);
        // Count taken before typing; both setText calls fall inside the debounce window, so the
        // count must not move until the main looper is advanced.
        long before = AccountTest.count("/search/suggest");
        search.searchInput.setText("e");
        search.searchInput.setText("er");
        idle();
        assertEquals(before, AccountTest.count("/search/suggest"));
        // Moving the main looper's clock 300 ms ahead lets the pending suggestion request run; one
        // extra request carrying q=er shows that only the last text was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil("suggestions", () -> search.suggestionList.getVisibility() == View.VISIBLE);
        assertEquals(before + 1, AccountTest.count("/search/suggest"));
        // texts counts every visible non-empty text under the list, so each suggestion row must
        // show exactly one text for this to equal five.
        assertEquals(5, texts(search.suggestionList).size());
        assertTrue(server.requests().contains("GET service.example /api/v1/search/suggest?q=er"));
    }

    @Test
    public void homeDataCachedPerHostAndServedOffline() throws Exception {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        // Each cache file must sit in a directory whose name ends with "-" plus the analytics host
        // id, which keeps the caches of different hosts apart.
        String hostId = ((PelbeNorApplication) context()).getRuntime().analyticsHost.hostId();
        File today = activity.appContainer.todayStore.file.getBaseFile();
        File content = activity.appContainer.contentStore.cacheFile.getBaseFile();
        File explore = activity.appContainer.exploreStore.cacheFile.getBaseFile();
        clickText(root, "Discover");
        // Worker threads write the three files, so the test polls until all of them exist.
        waitUntil("caches written", () -> today.isFile() && content.isFile() && explore.isFile());
        for (File f : List.of(today, content, explore)) {
            assertTrue(f.getParent(), f.getParent().endsWith("-" + hostId));
        }
        // With the server down, the new activity can only show these texts, including the
        // older-recommendations notice, from the files written above.
        server.stop();
        try {
            activity.finish();
            MainActivity offline = startMain(null).get();
            View offlineRoot = offline.getWindow().getDecorView();
            waitUntil("today and discovery from the cache", () -> texts(offlineRoot).containsAll(
                    List.of("Top news", "Daily deals", "Chess", "Showing older recommendations")));
            clickText(offlineRoot, "Discover");
            assertTrue(texts(offlineRoot).toString(), texts(offlineRoot).containsAll(List.of("Tools", "Mail")));
        } finally {
            // Runs even when an assert fails, because the static server field is shared with later
            // tests and stopStubs stops whatever it holds.
            server = stubs.StubServer.start(443);
        }
    }

    /** Loads one icon through the app's own image queue and waits for the bitmap. */
    static Bitmap loadIcon(DiskCache cache, String host) {
        // The callback may run on another thread, so the bitmap comes back through an
        // AtomicReference that waitUntil polls.
        AtomicReference<Bitmap> got = new AtomicReference<>();
        new RequestQueue(cache).enqueue(host, bitmap -> got.set((Bitmap) bitmap));
        waitUntil("icon " + host, () -> got.get() != null);
        return got.get();
    }

    @Test
    public void siteIconsCachedInMemoryAndOnDiskThenRefetchedWhenOld() throws Exception {
        giveConsent();
        MainActivity activity = startMain(null).get();
        DiskCache cache = activity.appContainer.siteIconStore;
        String host = "news.example.org";
        String icon = "site-icon?host=" + host;
        File file = cache.fileFor(host);
        // The app fetches this icon by itself at start; the fetch count is read only after the
        // disk file exists.
        waitUntil("icon on disk", file::isFile);
        long fetched = AccountTest.count(icon);
        assertTrue(cache.memoryCache.containsKey(host));

        // The first load comes from memory. After memory is cleared, the second comes from disk
        // and puts the entry back in memory. The unchanged count shows that neither load reached
        // the server.
        loadIcon(cache, host);
        cache.memoryCache.clear();
        loadIcon(cache, host);
        assertTrue(cache.memoryCache.containsKey(host));
        assertEquals(fetched, AccountTest.count(icon));

        // Eight days old on disk: still shown, then fetched again and rewritten.
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // 8 × 86,400,000 ms = 691,200,000 ms, so this is eight days before now; it is written as a
        // long at byte offset 4, which the test takes as the stored fetch time.
        long old = System.currentTimeMillis() - 8L * 86_400_000L;
        java.nio.ByteBuffer.wrap(bytes).putLong(4, old);
        java.nio.file.Files.write(file.toPath(), bytes);
        cache.memoryCache.clear();
        loadIcon(cache, host);
        waitUntil("fetched again", () -> AccountTest.count(icon) == fetched + 1);
        // The entry's timestamp rises above old only after the refetch rewrites it, so this waits
        // for the new copy and not for the stale one loaded first.
        waitUntil("rewritten", () -> cache.memoryCache.get(host) != null && cache.memoryCache.get(host).timestamp > old);
    }
}
