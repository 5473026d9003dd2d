/*
 * Tests the SDK layer the application configures after consent: remote settings fetched and
 * cached, events batched to reportEvent, events kept on disk while the server fails, offline
 * packages loaded at start, and the headers on each SDK request. Every test begins from cleared
 * static state because those statics outlive a single test. count matches the stub server's logged
 * requests by prefix, and sent flattens received events into "name:param" strings for comparison.
 */
package com.pelbenor.app;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import app.events.EventReporter;
import app.storage.OfflinePackage;
import app.storage.StorageHelper;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import settings.AppSettings;
import settings.SettingsUtil;

/** The SDK layer PelbeNorApplication.configureSdk sets up after consent. */
public class SdkTest extends AppTest {

    /** The SDK keeps its state in statics: a new process starts without them. */
    @Before
    public void freshProcess() {
        SettingsUtil.cache.clear();
        StorageHelper.instance = null;
        // Clearing the stub server's log makes request counts start from zero in each test.
        server.reset();
    }

    private static long count(String request) {
        // A prefix match lets a check ignore the rest of a query string, such as the parameters
        // after "spid=yourspid&".
        return server.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    private static List<String> sent(String param) {
        List<String> out = new ArrayList<>();
        // Each event becomes "event_name:value", where value is the given key of its event_param
        // map; a missing key gives "null", as in "app_launch:null".
        server.events().forEach(e -> out.add(e.get("event_name") + ":" + ((Map<?, ?>) e.get("event_param")).get(param)));
        return out;
    }

    /** Lets the reporter's throttled flush (5 s) run. */
    private static void flush() {
        // Advancing 6 s, one past the 5 s throttle, makes the delayed flush due; idle then runs
        // the work it scheduled.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void remoteSettingsAreFetchedOnceCachedAndReadAtTheNextStart() throws Exception {
        server.putSettings("yourspid", Map.of("feature", "one"));
        startMain(null);
        // The first start happens before consent, so no settings request may be logged yet.
        assertEquals("nothing before consent", 0, count("GET api.sdk-backend.example"));
        giveConsent();
        startMain(null);
        SharedPreferences prefs = context().getSharedPreferences("settings_yourspid", 0);
        // The fetch is asynchronous; the answer is cached in a SharedPreferences file named per
        // spid.
        waitUntil("settings cached", () -> prefs.getString("settings_data_yourspid", null) != null);
        assertEquals("one", new JSONObject(prefs.getString("settings_data_yourspid", null)).getJSONObject("data").getString("feature"));
        startMain(null);
        // Three starts but a single settings GET: the later starts reuse the configured SDK.
        assertEquals("configured once", 1, count("GET api.sdk-backend.example /superapi/v2/settings?spid=yourspid&"));

        // The next start reads the cache first, then the server's newer answer replaces it.
        server.putSettings("yourspid", Map.of("feature", "two"));
        // Emptying the in-memory cache makes configureSdk build the settings again from the stored
        // copy.
        SettingsUtil.cache.clear();
        ((PelbeNorApplication) context()).configureSdk();
        // The cache key is the spid followed by a newline, used as it stands.
        AppSettings settings = (AppSettings) SettingsUtil.cache.get("yourspid\n");
        // Right after configuring, the stored "one" is served; the server's "two" later replaces
        // it in the same settings object.
        assertEquals("one", settings.settingsJson.getJSONObject("data").getString("feature"));
        waitUntil("refreshed", () -> "two".equals(settings.settingsJson.optJSONObject("data").optString("feature")));
    }

    @Test
    public void eventsAreBatchedToReportEvent() {
        giveConsent();
        startMain(null).get().submitInput("example.com", "website");
        // An exception thrown in an async task is expected to arrive as an event whose errorClass
        // is "runtime_exception:IllegalStateException".
        app.util.ThreadUtils.executeAsync(() -> {
            throw new IllegalStateException();
        });
        List<String> expected = List.of("app_launch:null", "native_route:home", "native_ready:null", "native_search:null", "native_open_site:null");
        // flush runs inside the condition so each poll moves the throttle on and lets another
        // batch go out.
        waitUntil("the events", () -> {
            flush();
            return sent("page").containsAll(expected) && sent("errorClass").contains("runtime_exception:IllegalStateException");
        });
        // Every batch must carry the host spid in its basic_data.
        assertTrue(server.batches().stream().allMatch(b -> "yourspid".equals(((Map<?, ?>) b.get("basic_data")).get("host_spid"))));
    }

    @Test
    public void eventsWaitOnDiskWhileTheServerFails() throws Exception {
        giveConsent();
        startMain(null);
        File dir = new File(context().getFilesDir(), "supersdk/events");
        // With the server down the upload fails and the reporter writes the batch as a file under
        // supersdk/events.
        server.stop();
        try {
            EventReporter.reportEvent("native_route", Map.of("page", "offline"));
            waitUntil("a cached batch", () -> {
                flush();
                return dir.list() != null && dir.list().length > 0;
            });
            assertTrue(Files.readString(dir.listFiles()[0].toPath()).contains("offline"));
        } finally {
            // The server restarts on 443 in finally so later steps and tests have it even if an
            // assertion failed.
            server = stubs.StubServer.start(443);
        }
        // Two minutes later (the reporter's wall clock), the next report also resends the cache.
        EventReporter.lastCacheScanTime = 0;
        EventReporter.reportEvent("native_route", Map.of("page", "online"));
        waitUntil("the cached batch sent", () -> {
            flush();
            // Both must hold: the offline event reached the server and the directory is empty, so
            // the cached file was removed after it was sent.
            return sent("page").contains("native_route:offline") && dir.list().length == 0;
        });
    }

    @Test
    public void offlinePackagesOnDiskAreLoadedAtStart() throws Exception {
        File root = new File(context().getFilesDir(), "supersdk/offline_packages");
        new File(root, "good").mkdirs();
        new File(root, "bad").mkdirs();
        // good has a state file and index.html; bad has only a state file, which the assertions
        // expect to keep it from loading.
        Files.writeString(new File(root, "good/__state.json").toPath(), "{\"version\":\"3\"}");
        Files.writeString(new File(root, "good/index.html").toPath(), "<html></html>");
        Files.writeString(new File(root, "bad/__state.json").toPath(), "{\"version\":\"1\"}");
        giveConsent();
        startMain(null);
        // Packages load in the background, so the check waits for the storage singleton and the
        // good entry.
        waitUntil("the packages loaded", () -> StorageHelper.instance != null
                && ((Map<?, ?>) StorageHelper.instance.primary).containsKey("good"));
        Map<?, ?> packages = (Map<?, ?>) StorageHelper.instance.primary;
        assertEquals("3", ((OfflinePackage) packages.get("good")).version);
        assertFalse("no index.html", packages.containsKey("bad"));
    }

    /** The JDK hands each request's headers to the ResponseCache before sending it. */
    @Test
    public void everySdkRequestCarriesTheSdkUserAgentAndHeaders() {
        List<Map<String, List<String>>> seen = Collections.synchronizedList(new ArrayList<>());
        // The JDK calls get with each request's headers; returning null means no cached answer, so
        // the request goes out, and put returning null stores nothing.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (uri.getHost().equals("api.sdk-backend.example")) {
                    // A case-insensitive copy lets lookups such as "X-User-Agent" match whatever
                    // header case the JDK passed.
                    Map<String, List<String>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    copy.putAll(headers);
                    seen.add(copy);
                }
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            giveConsent();
            startMain(null);
            waitUntil("settings and events requested", () -> {
                flush();
                // The product is above zero only once both a settings GET and a reportEvent POST
                // have been logged.
                return count("GET api.sdk-backend.example /superapi/v2/settings") * count("POST api.sdk-backend.example /superapi/v2/reportEvent") > 0;
            });
        } finally {
            // The default cache is reset in finally so later tests are not intercepted.
            ResponseCache.setDefault(null);
        }
        String deviceId = app.util.DeviceIdentifiers.getOrCreateDeviceId();
        assertTrue(seen.size() >= 2);
        for (Map<String, List<String>> headers : seen) {
            String userAgent = headers.get("X-User-Agent").get(0);
            // The spaces around each group make it match whole tokens inside the user agent, not a
            // substring of a longer value.
            assertTrue(userAgent, userAgent.contains(" SuperSDK/1.0.0 SDKVersionCode/1000001 HostSpid/yourspid ProjectEnv/prod ")
                    && userAgent.contains(" OsType/ANDROID AppChannel/default ") && userAgent.contains(" DeviceId/" + deviceId + " "));
            assertEquals(List.of("ANDROID", "1.0.0", "yourspid", "prod", deviceId), List.of(headers.get("X-Os-Type").get(0),
                    headers.get("X-SDK-Version").get(0), headers.get("X-Aid").get(0), headers.get("X-Super-API-ENV").get(0), headers.get("X-Device-Id").get(0)));
        }
    }
}
