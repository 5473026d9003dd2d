/*
 * Tests the history page opened from the Home tile: listing visits, opening one, removing a row,
 * clearing all, and recovering from a damaged history file. startWithVisits records two visits
 * through StateUpdateTask on the application's HistoryStore before the activity starts, so the
 * page finds them on its first load. The static helpers here are shared with other tests, for
 * example nextOpenedUrl in ExploreTest.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import app.history2.HistoryStore;
import app.history2.StateUpdateTask;

/** The history page from the Home history tile. */
public class HistoryTest extends AppTest {
    private Activity activity;
    private View root;

    private void startWithVisits() {
        giveConsent();
        visit("Alpha page", "https://alpha.example/");
        visit("Beta page", "https://beta.example/b");
        activity = startMain(null).get();
        root = activity.getWindow().getDecorView();
    }

    /** Records a visit as the browser does. */
    static void visit(String title, String url) {
        HistoryStore store = (HistoryStore) ((PelbeNorApplication) context()).getRuntime().historyStoreLazy.getValue();
        new StateUpdateTask(store, title, url, 1).invoke();
    }

    static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void longPress(View root, String text) {
        View row = findText(root, text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        idle();
    }

    /** The URL the app opened in the browser next (opening is asynchronous). */
    static String nextOpenedUrl(Activity activity) {
        return nextStarted(activity).getStringExtra("com.pelbenor.app.browser.extra.URL");
    }

    static Intent nextStarted(Activity activity) {
        // A one-element array keeps the intent that the lambda took off Robolectric's record of
        // started activities.
        Intent[] started = new Intent[1];
        waitUntil("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void historyListsVisitsOpensRemovesAndClears() {
        startWithVisits();
        clickText(root, "History");
        waitUntil("rows", () -> findText(root, "Alpha page") != null);
        // Beta was visited after Alpha and is listed above it, so rows run newest first.
        assertTrue(texts(activity).toString(), texts(activity).indexOf("Beta page") < texts(activity).indexOf("Alpha page"));

        clickText(root, "Alpha page");
        assertEquals("https://alpha.example/", nextOpenedUrl(activity));

        longPress(root, "Beta page");
        confirm();
        waitUntil("row removed", () -> findText(root, "Beta page") == null);
        assertTrue(findText(root, "Alpha page") != null);

        Toolbar toolbar = activity.findViewById(2131296608);
        // Runs the toolbar menu item the way a tap would, and the following confirm clears all
        // history.
        toolbar.getMenu().performIdentifierAction(2131296592, 0);
        idle();
        confirm();
        waitUntil("empty", () -> findText(root, "No history yet") != null);
        assertNull(findText(root, "Alpha page"));

        // Leaving the page takes its menu item off the shared toolbar.
        activity.onBackPressed();
        idle();
        assertNull(toolbar.getMenu().findItem(2131296592));
    }

    @Test
    public void failedLoadOffersRetryThatReloads() throws Exception {
        startWithVisits();
        // The history file is pelbenor_state/history-v1.json under the app's files directory. Its
        // bytes are saved, replaced with broken JSON, and written back before Retry.
        File file = new File(context().getFilesDir(), "pelbenor_state/history-v1.json");
        byte[] good = Files.readAllBytes(file.toPath());
        Files.write(file.toPath(), "{broken".getBytes());
        clickText(root, "History");
        waitUntil("failure text", () -> findText(root, "Couldn't load history") != null);

        Files.write(file.toPath(), good);
        View retry = activity.findViewById(2131296595);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        waitUntil("rows after retry", () -> findText(root, "Alpha page") != null);
        // The Retry button hides itself once the rows have loaded.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
