/*
 * Tests the Downloads page under Me against Robolectric's download manager, extended by the
 * Downloads shadow that @Config installs. add enqueues a request and then sets its id, status and
 * byte counts on the request's shadow, so a test can change progress later and have the page read
 * the new values. The shadow's refuse flag makes query throw, which drives the error and retry
 * path, and its resetter clears the flag between tests.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** Me, Downloads: the system's downloads, opened, removed and refreshed while running. */
@Config(shadows = DownloadsTest.Downloads.class)
public class DownloadsTest extends AppTest {
    /** Robolectric's downloads, with the columns its cursor lacks (modified time, media type). */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * While true, every query throws SecurityException; tests set it directly and reset clears
         * it.
         */
        static boolean refuse;

        @Resetter
        public static void reset() {
            // Runs the parent's reset as well as clearing the flag.
            ShadowDownloadManager.reset();
            refuse = false;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            if (refuse) {
                throw new SecurityException("refused");
            }
            // Each row of Robolectric's own cursor is used only for its _id; every other value
            // comes from the stored request's shadow.
            Cursor in = super.query(query);
            // The request id also fills last_modified_timestamp, so each row has a modified time
            // that follows its id.
            MatrixCursor out = new MatrixCursor(new String[]{"_id", "title", "status", "bytes_so_far", "total_size",
                    "last_modified_timestamp", "media_type"});
            while (in.moveToNext()) {
                ShadowRequest request = Shadow.extract(getRequest(in.getLong(in.getColumnIndex("_id"))));
                out.addRow(new Object[]{request.getId(), request.getTitle(), request.getStatus(), request.getBytesSoFar(),
                        request.getTotalSize(), request.getId(), request.getMimeType()});
            }
            return out;
        }
    }

    static ShadowDownloadManager.ShadowRequest add(String title, int status, long done, long total) {
        DownloadManager manager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://files.example/" + title));
        request.setTitle(title);
        request.setMimeType("application/pdf");
        // The id from enqueue is copied onto the shadow because query reads the id from there.
        long id = manager.enqueue(request);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        shadow.setId(id);
        shadow.setStatus(status);
        shadow.setBytesSoFar(done);
        shadow.setTotalSize(total);
        return shadow;
    }

    @Test
    public void listOpenRemoveAndRefresh() {
        ShadowDownloadManager.ShadowRequest running = add("movie.mp4", DownloadManager.STATUS_RUNNING, 250, 1000);
        ShadowDownloadManager.ShadowRequest report = add("report.pdf", DownloadManager.STATUS_SUCCESSFUL, 2048, 2048);
        MainActivity activity = MeTest.openMe();
        View root = activity.getWindow().getDecorView();
        clickText(root, "Downloads");
        waitUntil("rows", () -> texts(root).contains("report.pdf"));
        // 250 of 1000 bytes shows as "250 B / 1.0 kB", with 1000 bytes formatted as 1.0 kB.
        assertTrue(texts(root).contains("Downloading · 250 B / 1.0 kB"));

        // a finished file opens in a viewer
        clickText(root, "report.pdf");
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI built from the download id, together with the stored media
        // type.
        assertEquals("content://downloads/all_downloads/" + report.getId(), view.getData().toString());

        // the running one is read again each second until it ends
        running.setBytesSoFar(600);
        // Advancing the main looper one second lets the page's repeated read run, and it picks up
        // the 600 bytes now on the shadow.
        ShadowLooper.idleMainLooper(1, SECONDS);
        waitUntil("progress", () -> texts(root).contains("Downloading · 600 B / 1.0 kB"));
        running.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Once the status is successful, the next read turns the row into "Done · 1.0 kB".
        ShadowLooper.idleMainLooper(1, SECONDS);
        waitUntil("done", () -> texts(root).contains("Done · 1.0 kB"));

        // removed after confirming
        ((View) findText(root, "report.pdf").getParent().getParent()).performLongClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil("removed", () -> !texts(root).contains("report.pdf"));
        // Only the running download remains in the manager.
        assertEquals(1, ((Downloads) Shadow.extract(context().getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount());
    }

    @Test
    public void unreadableListOffersRetry() {
        // The first query throws, so the page shows its error with a Retry button.
        Downloads.refuse = true;
        add("notes.txt", DownloadManager.STATUS_SUCCESSFUL, 10, 10);
        View root = MeTest.openMe().getWindow().getDecorView();
        clickText(root, "Downloads");
        waitUntil("error", () -> texts(root).contains("The downloads could not be read"));
        Downloads.refuse = false;
        clickText(root, "Retry");
        waitUntil("rows", () -> texts(root).contains("notes.txt"));
        // The Retry button goes away once the list has loaded.
        assertTrue(findText(root, "Retry") == null);
    }
}
