/*
 * Tests for how server replies are filtered and validated. They check that sponsored entries from
 * TodayCache and JsonContentCache expire, that the popular list keeps only surviving items, and
 * that a reply with one bad entry fails as a whole. They also check DiskCache's memory and disk
 * limits and how VerificationClient turns replies into error codes. The helpers build JSON with
 * single quotes and reduce parsed results to their titles so the assertions can compare plain
 * lists.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.api.ApiResponse;
import app.data.AccountItem;
import app.data.Bookmark;
import app.data.BookmarkStore;
import app.pelbenor.ClockSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the clients and caches apply to what the servers send. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {
    /**
     * Every single quote becomes a double quote, so JSON can be written without escapes; this also
     * means no test value can contain an apostrophe.
     */
    static byte[] bytes(String json) {
        return json.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Only AccountItem and Bookmark elements are expected; any other element type fails the cast
     * with ClassCastException.
     */
    static List<String> titles(List<?> items) {
        return items.stream().map(o -> o instanceof AccountItem ? ((AccountItem) o).title : ((Bookmark) o).title).toList();
    }

    /**
     * One plain item and one sponsored item, with fetchedAt set that many milliseconds before now.
     * Truncating to whole seconds makes Instant print ISO-8601 text with no fractional part.
     */
    static byte[] today(long fetchedAgoMs) {
        return bytes("{'code':'SUCCESS','data':{'items':[{'id':'a','url':'https://a.example/','title':'Plain'},"
                + "{'id':'b','url':'https://b.example/','title':'Paid','sponsored':true}]},"
                + "'extra':{'fetchedAt':'" + Instant.now().minusMillis(fetchedAgoMs).truncatedTo(ChronoUnit.SECONDS) + "'}}");
    }

    @Test
    public void sponsoredItemsExpire() throws Exception {
        // 3_600_000 ms is one hour, so a reply fetched an hour ago still shows the sponsored item.
        assertEquals(List.of("Plain", "Paid"), titles(TodayCache.parseCatalog(today(3_600_000L))));
        // Fetched 25 hours ago, the sponsored item is gone, so the cutoff falls somewhere between
        // one and twenty-five hours.
        assertEquals(List.of("Plain"), titles(TodayCache.parseCatalog(today(25L * 3_600_000L))));

        long now = System.currentTimeMillis();
        // commercialExpiresAtMs is one minute after now, and the filter takes the time to judge
        // against as its second argument.
        BookmarkStore discovery = JsonContentCache.parseDiscovery(bytes("{'code':'SUCCESS','data':{'content':{'items':["
                + "{'id':'a','title':'Plain','url':'https://a.example/','category':'NEWS','sponsored':false},"
                + "{'id':'b','title':'Paid','url':'https://b.example/','category':'NEWS','sponsored':true}],"
                + "'popular':['a','b'],'configured':true},'commercialExpiresAtMs':" + (now + 60_000) + "}}"), false);
        assertEquals(List.of("Plain", "Paid"), titles(discovery.filterByCategory(null, now)));
        // Two minutes later is past that one-minute expiry, so only the unsponsored item remains.
        assertEquals(List.of("Plain"), titles(discovery.filterByCategory(null, now + 120_000)));
    }

    @Test
    public void popularNamesOnlyTheItemsThatWereKept() throws Exception {
        // Only the second entry states its sponsored flag, so per the assertions it is the only
        // one kept. Because 'b' is dropped, 'b' also drops out of the popular list.
        BookmarkStore discovery = JsonContentCache.parseDiscovery(bytes("{'code':'SUCCESS','data':{'content':{'items':["
                + "{'id':'a','title':'No flag','url':'https://a.example/','category':'NEWS'},"
                + "{'id':'a','title':'Plain','url':'https://a.example/','category':'NEWS','sponsored':false},"
                + "{'id':'b','title':'No flag','url':'https://b.example/','category':'NEWS'}],"
                + "'popular':['b','a']}}}"), false);
        assertEquals(List.of("Plain"), titles(discovery.bookmarks));
        // folderOrder carries the popular ids left after filtering, in reply order.
        assertEquals(List.of("a"), discovery.folderOrder);
    }

    @Test
    public void repliesThatFailValidationAreRejectedWhole() {
        // An empty item list without fetchedAt makes the whole parse throw rather than return an
        // empty catalog.
        assertThrows(JSONException.class, () -> TodayCache.parseCatalog(bytes(
                "{'code':'SUCCESS','data':{'items':[]},'extra':{'source':'empty'}}")));
        // A single item without a category is enough to reject the reply.
        assertThrows(JSONException.class, () -> JsonContentCache.parseDiscovery(bytes("{'code':'SUCCESS','data':{'content':{'items':["
                + "{'id':'a','title':'No category','url':'https://a.example/','sponsored':false}]}}}"), false));
        // One plain-http site makes the whole reply fail, even though the other site is valid.
        assertThrows(JSONException.class, () -> ExploreCache.parseExplore(bytes("{'code':'SUCCESS','data':{'sections':["
                + "{'id':'s','title':'S','sites':[{'id':'x','title':'Good','url':'https://x.example/'},"
                + "{'id':'y','title':'Plain http','url':'http://y.example/'}]}]}}"), false));
    }

    @Test
    public void iconCachesKeepTheirLimits() throws Exception {
        File dir = Files.createTempDirectory("icons").toFile();
        // ClockSource(0) fixes the cache's clock; the disk trim below is driven by the files'
        // modification times.
        DiskCache cache = new DiskCache(null, dir, new ClockSource(0), null);
        // The loop runs from 0 to 64 inclusive, which is 65 puts into a memory cache that holds
        // 64, so the oldest key h0 is evicted.
        for (int i = 0; i <= 64; i++) {
            cache.putMemory("h" + i, new CachedBytes(new byte[10], 0L));
        }
        assertEquals(64, cache.memoryCache.size());
        assertFalse(cache.memoryCache.containsKey("h0"));
        // One entry of 4 MiB plus one byte leaves the memory cache empty: it is not kept, and the
        // entries already there are gone as well.
        cache.putMemory("big", new CachedBytes(new byte[4 * 1024 * 1024 + 1], 0L));
        assertTrue(cache.memoryCache.isEmpty());

        // 130 files with modification times one second apart, oldest first; trimming keeps the
        // newest 128, so host0 goes and host129 stays.
        for (int i = 0; i < 130; i++) {
            File f = cache.fileFor("host" + i);
            Files.write(f.toPath(), new byte[16]);
            f.setLastModified(1_000_000L + i * 1000L);
        }
        cache.trimDiskCache();
        assertEquals(128, DiskCache.listFilesRecursive(dir).size());
        assertFalse(cache.fileFor("host0").exists());
        assertTrue(cache.fileFor("host129").exists());
    }

    @Test
    public void authErrorCodesReachTheCaller() {
        // A 500 status yields SERVER even though the body says SUCCESS, so the status is checked
        // before the body code.
        assertEquals("SERVER", VerificationClient.errorCodeOf(new ApiResponse(500, "{\"code\":\"SUCCESS\"}")));
        assertEquals("RATE_LIMITED", VerificationClient.errorCodeOf(new ApiResponse(429, "{\"code\":\"RATE_LIMITED\"}")));
        // A body that is not JSON gives MALFORMED rather than an exception.
        assertEquals("MALFORMED", VerificationClient.errorCodeOf(new ApiResponse(502, "<html>")));
    }
}
