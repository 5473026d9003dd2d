/*
 * Tests saving sites with the browser's star and managing them from the Me tab's Saved sites list,
 * with MainActivity and BrowserActivity built under Robolectric. starPage opens each page in its
 * own BrowserActivity, fires the engine's page callbacks on the shadow WebView, clicks the star,
 * then destroys the browser and resumes the main screen so the list can pick up the new entry. The
 * second test writes an unreadable store file before start and expects the failed status, then
 * deletes the file and taps the status, which reloads into the empty state.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.pelbenor.app.browser.BrowserActivity;

/** Saved sites (private bookmarks saved by the browser's star), from the Me tab. */
public class SavedSitesTest extends AppTest {

    /** The browser opens the page, the engine (WebView shadow) loads it, the star saves it. */
    private static void starPage(ActivityController<MainActivity> main, String url, String title) {
        // Main is paused first, as when another activity comes on top; the resume at the end lets
        // the main screen reload what the browser saved.
        main.pause();
        Intent intent = new Intent(context(), BrowserActivity.class).putExtra("com.pelbenor.app.browser.extra.URL", url);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity b = browser.get();
        ShadowWebView web = shadowOf(b.webView);
        // Pushing the URL into history, then firing started, finished and title in that order,
        // gives the browser a current page with a title; the star is clicked only after it turns
        // enabled.
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageStarted(b.webView, url, null);
        web.getWebViewClient().onPageFinished(b.webView, url);
        web.getWebChromeClient().onReceivedTitle(b.webView, title);
        idle();
        View star = b.findViewById(R.id.bookmarks_button);
        waitUntil("the star is ready", star::isEnabled);
        star.performClick();
        // The selected state is the star's sign that the save has finished, so the browser is not
        // torn down before it lands.
        waitUntil("saved", star::isSelected);
        browser.pause().stop().destroy();
        main.resume();
        idle();
    }

    @Test
    public void savedSitesListOpenAndRemove() {
        giveConsent();
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        starPage(controller, "https://example.org/", "Example");
        starPage(controller, "https://second.example.net/page", "Second");

        clickText(root, "Me");
        clickText(root, "Saved sites");
        // The list loads asynchronously, so both rows must appear before the empty text can be
        // checked as absent.
        waitUntil("rows", () -> findText(root, "Second") != null && findText(root, "Example") != null);
        assertNull(findText(root, "No saved sites yet"));

        clickText(root, "Example");
        Intent opened = HistoryTest.nextStarted(main);
        assertEquals("https://example.org/", opened.getStringExtra("com.pelbenor.app.browser.extra.URL"));
        // Saved sites open with history recording off; the default of true makes a missing extra
        // fail the check.
        assertFalse("private: no history", opened.getBooleanExtra("com.pelbenor.app.browser.extra.RECORD_HISTORY", true));

        HistoryTest.longPress(root, "Second");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "Remove Second from your saved sites?"));
        HistoryTest.confirm();
        // Only the confirmed row goes: Example must still be listed afterwards.
        waitUntil("removed", () -> findText(root, "Second") == null);
        assertNotNull(findText(root, "Example"));
    }

    @Test
    public void unreadableListSaysSoAndTheStatusReloads() throws Exception {
        giveConsent();
        File file = new File(context().getNoBackupFilesDir(), "private-bookmarks.v1");
        // Five bytes the store fails to read, so the list must show its failed status rather than
        // an empty one.
        Files.write(file.toPath(), new byte[5]);
        MainActivity main = startMain(null).get();
        View root = main.getWindow().getDecorView();
        clickText(root, "Me");
        clickText(root, "Saved sites");
        waitUntil("failed text", () -> findText(root, "Saved sites could not be loaded") != null);

        // With the file gone, the retry finds no store at all, which shows as the empty text
        // instead of the failed one.
        file.delete();
        clickText(root, "Saved sites could not be loaded");
        waitUntil("empty text", () -> findText(root, "No saved sites yet") != null);
    }
}
