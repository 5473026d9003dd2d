/*
 * Robolectric tests of the My sites and Today's sites lists: adding with field checks, editing,
 * opening, deleting, a save that fails because the state file is corrupt, and the today mode.
 * start() sets the activity and root fields that each test uses. save() and option() drive the
 * dialogs and idle afterwards, so the assertions see the result.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** My sites and Today's sites (LinksFragment). */
public class LinksTest extends AppTest {
    private Activity activity;
    private View root;

    private void start() {
        giveConsent();
        activity = startMain(null).get();
        root = activity.getWindow().getDecorView();
    }

    /**
     * The walk is depth-first in layout order, so in the add or edit dialog index 0 is the title
     * field and index 1 the URL field.
     */
    private static List<EditText> edits(View view) {
        List<EditText> out = new ArrayList<>();
        if (view instanceof EditText) out.add((EditText) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(edits(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Fills the add/edit dialog (title, URL) and taps Save. */
    private AlertDialog save(String title, String url) {
        // Works on whichever dialog was shown last, so the caller must open the dialog first.
        AlertDialog dialog = (AlertDialog) latestDialog();
        List<EditText> fields = edits(dialog.getWindow().getDecorView());
        fields.get(0).setText(title);
        fields.get(1).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Picks one entry of the options list of the row showing this title. */
    private void option(String title, int index) {
        // Climbs from the title text to the clickable row, whose second child opens an options
        // list; the tests pick entry 0 to edit and entry 1 to delete.
        View row = findText(root, title);
        while (!row.isClickable()) row = (View) row.getParent();
        ((ViewGroup) row).getChildAt(1).performClick();
        idle();
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void mySitesAddEditDeleteOpen() {
        start();
        clickText(root, "Add site");
        // An invalid URL puts an error on the URL field and leaves the dialog open.
        AlertDialog dialog = save("Blog", "not a url");
        // The same dialog instance stays open across failed saves, so these field references
        // remain valid for the next checks.
        List<EditText> fields = edits(dialog.getWindow().getDecorView());
        assertEquals(context().getString(R.string.invalid_url), String.valueOf(fields.get(1).getError()));
        assertTrue(dialog.isShowing());
        // A 513-character title is refused with the too-large error on the title field.
        save(new String(new char[513]).replace('\0', 't'), "https://blog.example/");
        assertEquals(context().getString(R.string.the_title_is_too_large), String.valueOf(fields.get(0).getError()));
        assertTrue(dialog.isShowing());

        save("Blog", "https://blog.example/");
        waitUntil("row added", () -> findText(root, "Blog") != null);
        assertFalse(dialog.isShowing());
        assertNotNull(findText(root, "https://blog.example/"));

        option("Blog", 0);
        // The edit dialog opens already filled with the row's current title.
        assertEquals("Blog", edits(latestDialog().getWindow().getDecorView()).get(0).getText().toString());
        save("Team blog", "https://blog.example/team");
        waitUntil("row edited", () -> findText(root, "Team blog") != null);
        // Editing replaces the row rather than adding one, so the old title is gone.
        assertNull(findText(root, "Blog"));

        clickText(root, "Team blog");
        assertEquals("https://blog.example/team", HistoryTest.nextOpenedUrl(activity));

        option("Team blog", 1);
        // Delete asks for confirmation first, and HistoryTest.confirm() answers that dialog.
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "Delete this site?"));
        HistoryTest.confirm();
        waitUntil("row deleted", () -> findText(root, "Team blog") == null);
    }

    @Test
    public void failedSaveKeepsTheDialogAndSaysSo() throws Exception {
        // Malformed JSON is written to the shared state file before start, so the write behind My
        // sites fails.
        File common = new File(context().getFilesDir(), "pelbenor_state/common-v1.json");
        common.getParentFile().mkdirs();
        Files.write(common.toPath(), "{broken".getBytes());
        start();
        clickText(root, "Add site");
        AlertDialog dialog = save("Blog", "https://blog.example/");
        waitUntil("failure toast", () -> "Couldn't update My sites".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        // The positive button stays enabled, so the same dialog can try again.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // With the file gone, the retry on the same dialog succeeds and closes it.
        common.delete();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("saved on retry", () -> findText(root, "https://blog.example/") != null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void todaySitesListAndOpen() {
        start();
        // The search for All is limited to the parent view of the Today's picks header.
        clickText((View) findText(root, "Today's picks").getParent(), "All");
        waitUntil("today's rows", () -> findText(root, "Top news") != null);
        // In today mode the list has no add row.
        assertNull("no add row in today mode", findText(root, "\uff0b  Add site"));
        clickText(root, "Top news");
        assertEquals("https://news.example.org/", HistoryTest.nextOpenedUrl(activity));
    }
}
