/*
 * Tests one category's site list opened from a Home card: only that category's rows, opening a
 * row, pinning from the long-press details dialog into My sites, and the status texts for loading,
 * stale, offline, failed and empty. openGamesCard records two visits in different categories,
 * starts the main screen and opens the card labelled "Ches...", leaving the activity and root in
 * fields for the test to use.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.startpage.SiteListFragment;
import stubs.StubServer;

/** One category's sites (SiteListFragment) from the Home cards. */
public class SiteListTest extends AppTest {
    private MainActivity activity;
    private View root;

    private void openGamesCard() {
        giveConsent();
        HistoryTest.visit("Chess", "https://games.example.com/chess");
        HistoryTest.visit("World", "https://news.example.org/world");
        activity = startMain(null).get();
        root = activity.getWindow().getDecorView();
        waitUntil("game card", () -> findText(root, "Ches...") != null);
        clickText(root, "Ches...");
        waitUntil("category rows", () -> findText(root, "Games · A quick game") != null);
    }

    @Test
    public void categoryRowsDetailsPinAndOpen() {
        openGamesCard();
        // The News visit must not appear in the Games list.
        assertNull("only this category", findText(root, "News · Headlines"));
        waitUntil("no status text once loaded", () -> findText(root, "Loading…") == null);

        clickText(root, "Chess");
        assertEquals("https://games.example.com/chess", HistoryTest.nextOpenedUrl(activity));

        HistoryTest.longPress(root, "Chess");
        AlertDialog details = (AlertDialog) latestDialog();
        assertNotNull(findText(details.getWindow().getDecorView(), "https://games.example.com/chess\n\nA quick game"));
        assertEquals("Open", details.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button pins the site and answers with a toast.
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil("pinned toast", () -> "Added to My sites".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Going back returns to Home, where the My sites card shows the new pin.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // "All" is clicked inside the My sites header's parent so a different All on the screen is
        // not hit.
        clickText((View) findText(root, "My sites").getParent(), "All");
        waitUntil("pinned in My sites", () -> findText(root, "https://games.example.com/chess") != null);
    }

    @Test
    public void statusTextsLoadingStaleOfflineFailedEmpty() throws Exception {
        openGamesCard();
        SiteListFragment page = (SiteListFragment) activity.getSupportFragmentManager().findFragmentById(2131296590);
        // With the server stopped, the refresh first shows Loading and then falls back to the
        // cached content with the stale text.
        server.stop();
        try {
            page.refresh();
            assertNotNull(findText(root, "Loading…"));
            waitUntil("stale text", () -> findText(root, "Showing older content") != null);

            // Deleting every content-cache.json leaves no cached answer, so the next refresh gives
            // the offline text instead.
            for (File dir : new File(context().getFilesDir(), "pelbenor_state").listFiles()) {
                new File(dir, "content-cache.json").delete();
            }
            page.refresh();
            waitUntil("offline text", () -> findText(root, "Offline: showing saved content") != null);
        } finally {
            server = StubServer.start(443);
        }
        File history = new File(context().getFilesDir(), "pelbenor_state/history-v1.json");
        // Broken history JSON makes the load fail even with the server back.
        Files.write(history.toPath(), "{broken".getBytes());
        page.refresh();
        waitUntil("failed text", () -> findText(root, "Loading failed. Tap to retry") != null);

        history.delete();
        // Tapping the failed text retries; with the history file gone there is nothing to list.
        clickText(root, "Loading failed. Tap to retry");
        waitUntil("empty text", () -> findText(root, "Nothing here yet") != null);
    }
}
