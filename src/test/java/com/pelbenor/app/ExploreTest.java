/*
 * Tests the Discover tab: its filter chips, the rows each chip keeps, opening a row in the
 * browser, and the offline notice. openDiscover stores consent, starts the app and clicks
 * Discover, which leaves activity and root set for the test.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AccountItem;

import explore.ExploreFragment;
import stubs.StubServer;

/** The Discover tab (ExploreFragment). */
public class ExploreTest extends AppTest {
    private MainActivity activity;
    private View root;

    private ExploreFragment openDiscover() {
        giveConsent();
        activity = startMain(null).get();
        root = activity.getWindow().getDecorView();
        clickText(root, "Discover");
        return (ExploreFragment) activity.getSupportFragmentManager().findFragmentById(2131296590);
    }

    private static List<String> titles(ExploreFragment page) {
        List<String> out = new ArrayList<>();
        // page.items holds the fragment's rows in list order; each is cast to AccountItem to read
        // its title.
        for (Object item : page.items) out.add(((AccountItem) item).title);
        return out;
    }

    @Test
    public void sectionsChipsFilterAndOpen() {
        ExploreFragment page = openDiscover();
        waitUntil("rows", () -> findText(root, "Sport") != null);
        assertEquals(Arrays.asList("All", "News", "Tools"), texts(page.filterRow));
        assertEquals(Arrays.asList("News", "Sport", "Mail", "Maps", "Unit converter"), titles(page));

        // Picking Tools keeps only its three items, and Sport's row is no longer shown in the list
        // view.
        clickText(page.filterRow, "Tools");
        assertEquals(Arrays.asList("Mail", "Maps", "Unit converter"), titles(page));
        assertNull(findText(page.recyclerView, "Sport"));

        clickText(page.recyclerView, "Mail");
        assertEquals("https://mail.example.com/", HistoryTest.nextOpenedUrl(activity));
    }

    @Test
    public void offlineMessageTapReloads() throws Exception {
        // With the server stopped, Discover shows the offline notice. The server is started again
        // before the tap so that the reload can succeed.
        server.stop();
        try {
            openDiscover();
            waitUntil("offline message", () -> findText(root, "Offline: showing saved content") != null);
        } finally {
            server = StubServer.start(443);
        }
        // Tapping the notice reloads, and the notice goes away once fresh rows arrive.
        clickText(root, "Offline: showing saved content");
        waitUntil("rows after reload", () -> findText(root, "Sport") != null);
        assertNull(findText(root, "Offline: showing saved content"));
    }
}
