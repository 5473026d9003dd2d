/*
 * Tests the app's stores through the container PelbeNorApplication builds: the encrypted session
 * read again after a restart, history visits, pages, removal, clearing and the corruption check,
 * pinned sites with their limits and suppression, encrypted private bookmarks, and the app-lock
 * status derived from stored preferences. Store tasks run on each store's own executor through
 * AppUtils.supplyAsync, and the ExecutionException is unwrapped so a HistoryException's code can
 * be compared. Bookmark tasks go through StorageHelper.submitTask, whose listener completes a
 * CompletableFuture the test waits on.
 */
package com.pelbenor.app;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import app.applock.*;
import app.auth.*;
import app.browser.UrlNormalizer;
import app.data.SavedSite;
import app.history2.*;
import app.pelbenor.*;
import app.storage.StorageHelper;
import callbacks2.ResultListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

import org.junit.Test;

/** The stores, reached through the container the app builds. */
public class StoresTest extends AppTest {

    private static PelbeNorApplication app() {
        return (PelbeNorApplication) context();
    }

    private static AppComponents components() {
        return AppComponents.getInstance(app().getRuntime(), app());
    }

    /**
     * Collects EditTexts depth-first in layout order, so on the sign-in screen index 0 is the
     * phone field and index 1 the code field.
     */
    private static List<EditText> edits(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                edits(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void sessionIsStoredEncryptedReadAtTheNextStartAndClearedByLogout() {
        giveConsent();
        View root = startMain(null).get().getWindow().getDecorView();
        clickText(root, "Me");
        clickText(root, "Sign in");
        List<EditText> fields = edits(root, new ArrayList<>());
        fields.get(0).setText("+86 138 0013 8000");
        // The terms checkbox is ticked before a code is requested.
        clickText(root, "I have read and agree to the Terms of Service and the Privacy Policy");
        clickText(root, "Send code");
        // The stub server keys the code by the number's digits only, without "+" or spaces.
        waitUntil("a code", () -> server.lastCode("8613800138000") != null);
        fields.get(1).setText(server.lastCode("8613800138000"));
        clickText(root, "Continue");
        SharedPreferences sessions = context().getSharedPreferences("aib_native_session", 0);
        // The session is stored under the API's base URL as its key.
        waitUntil("the session stored", () -> sessions.contains("https://api.browser.example"));
        String record = sessions.getString("https://api.browser.example", "");
        // The record must be two Base64 strings joined by a colon, not readable text.
        assertTrue(record, record.matches("[A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+"));

        // The next start: the application builds a new container, whose client reads the session.
        app().onCreate();
        // onCreate builds a new container; its client holds no token in memory until the stored
        // session is read.
        assertNull(components().getApiClient().accessToken);
        View next = startMain(null).get().getWindow().getDecorView();
        clickText(next, "Me");
        // The Me tab showing "User 8000" (the number's last four digits) proves the stored session
        // was read.
        waitUntil("signed in again", () -> texts(next).contains("User 8000"));
        // Reading the session must leave the stored record unchanged.
        assertEquals(record, sessions.getString("https://api.browser.example", ""));
    }

    /** Runs a store task on the store's executor, as the app's screens do. */
    private static Object run(Executor executor, Object task) throws Exception {
        try {
            return validation.AppUtils.supplyAsync(executor, task).get();
        } catch (ExecutionException e) {
            // Rethrowing the task's own exception lets failure catch a HistoryException directly.
            throw (Exception) e.getCause();
        }
    }

    private static HistoryErrorCode failure(Executor executor, Object task) throws Exception {
        try {
            run(executor, task);
        } catch (HistoryException e) {
            return e.code;
        }
        // A task that completes normally fails the test.
        throw new AssertionError("no HistoryException");
    }

    @Test
    public void historyRecordsVisitsReadsPagesRemovesClearsAndRefusesACorruptFile() throws Exception {
        giveConsent();
        startMain(null);
        HistoryStore store = (HistoryStore) app().getRuntime().historyStoreLazy.getValue();
        List<HistoryItem> items = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            // 500 distinct URLs with times falling from 1,000,000, so Site 0 is the newest and
            // Site 499 the oldest.
            items.add(new HistoryItem(UUID.randomUUID().toString(), UrlNormalizer.normalize("https://site" + i + ".example/"), "Site " + i, 1_000_000 - i));
        }
        run(store.executor, (Function0<Object>) () -> {
            store.writeState(new HistoryState(1, items));
            return null;
        });
        // A visit to a stored URL keeps its id and moves it to the front under the new title
        // "Again".
        HistoryItem again = (HistoryItem) run(store.executor, new StateUpdateTask(store, "Again", "https://site499.example/", 1));
        assertEquals(items.get(499).id, again.id);
        // A new URL makes 501 entries; the list read back has 500, with Site 498, now the oldest,
        // gone.
        run(store.executor, new StateUpdateTask(store, "New", "https://new.example/", 1));

        List<HistoryItem> read = new ArrayList<>();
        String token = null;
        int pages = 0;
        do {
            // Pages of 100 follow nextCursor until it is null; 500 entries give 5 pages.
            HistoryPage page = (HistoryPage) run(store.executor, new HistoryPageLoader(100, store, token));
            read.addAll(page.items);
            token = page.nextCursor;
            pages++;
        } while (token != null);
        assertEquals(5, pages);
        assertEquals(500, read.size());
        // Newest first: New, then Again, then Site 0; the last entry is Site 497.
        assertEquals(List.of("New", "Again", "Site 0"), List.of(read.get(0).title, read.get(1).title, read.get(2).title));
        assertEquals("Site 497", read.get(499).title);

        run(store.executor, new UrlActionTask(again.id, store));
        // Removing the same id a second time fails with NOT_FOUND.
        assertEquals(HistoryErrorCode.NOT_FOUND, failure(store.executor, new UrlActionTask(again.id, store)));
        // Clearing reports 499, the 500 minus the one just removed.
        assertEquals(499, ((HistoryClearResult) run(store.executor, new TaskSupplier(3, store))).clearedCount);
        assertTrue(((HistoryPage) run(store.executor, new HistoryPageLoader(100, store, null))).items.isEmpty());

        File file = new File(context().getFilesDir(), "pelbenor_state/history-v1.json");
        // Truncated JSON must make the next read fail with DATA_CORRUPTED.
        Files.writeString(file.toPath(), "{\"schemaVersion\":1,");
        assertEquals(HistoryErrorCode.DATA_CORRUPTED, failure(store.executor, new HistoryPageLoader(100, store, null)));
    }

    @Test
    public void pinnedSitesArePinnedRetitledEditedAndSuppressedWithinLimits() throws Exception {
        giveConsent();
        startMain(null);
        CommonFileStore store = (CommonFileStore) app().getRuntime().commonFileStoreLazy.getValue();
        Executor io = store.executor;
        // Pinning a URL twice keeps one entry: the first call creates it, the second only changes
        // its title and keeps the id.
        PinResult pinned = (PinResult) run(io, new StateUpdateTask(store, "One", "https://one.example/", 0));
        PinResult retitled = (PinResult) run(io, new StateUpdateTask(store, "Uno", "https://one.example/", 0));
        assertTrue(pinned.created && !retitled.created);
        assertEquals(pinned.item.id, retitled.item.id);
        run(io, new StateUpdateTask(store, "Two", "https://two.example/", 0));
        // Moving One onto a URL that Two already holds is rejected.
        assertEquals(HistoryErrorCode.INVALID_ARGUMENT, failure(io, new PinItemOperation(pinned.item.id, "https://two.example/", null, store)));
        // A 513-character title is rejected.
        assertEquals(HistoryErrorCode.INVALID_ARGUMENT, failure(io, new StateUpdateTask(store, "x".repeat(513), "https://three.example/", 0)));
        run(io, new PinItemOperation(pinned.item.id, "https://uno.example/", null, store));
        // Removing Two by URL also puts that URL on the suppressed list.
        run(io, new UrlActionTask(store, "https://two.example/"));

        PinnedState state = (PinnedState) run(io, new TaskSupplier(2, store));
        assertEquals(List.of(new PinnedSite(pinned.item.id, UrlNormalizer.normalize("https://uno.example/"), "Uno",
                pinned.item.pinnedAtMs, ((PinnedSite) state.pinned.get(0)).updatedAtMs)), state.pinned);
        assertEquals(List.of(UrlNormalizer.normalize("https://two.example/")), state.suppressedUrls);
        assertTrue(Files.readString(new File(context().getFilesDir(), "pelbenor_state/common-v1.json").toPath()).contains("uno.example"));

        // Pinning lifts the suppression; a full list (500) takes no new pin.
        run(io, new StateUpdateTask(store, "Two", "https://two.example/", 0));
        assertEquals(List.of(), ((PinnedState) run(io, new TaskSupplier(2, store))).suppressedUrls);
        // Uno, Two and S2 to S499 make 500 pins, so the next pin fails with STORAGE_ERROR.
        for (int i = 2; i < 500; i++) {
            run(io, new StateUpdateTask(store, "S" + i, "https://s" + i + ".example/", 0));
        }
        assertEquals(HistoryErrorCode.STORAGE_ERROR, failure(io, new StateUpdateTask(store, "Full", "https://full.example/", 0)));
    }

    /** Submits a bookmark task the way the app's screens do and waits for its result. */
    private static Object submit(StorageHelper bookmarks, ThrowingTask task) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        bookmarks.submitTask(task, new ResultListener() {
            @Override
            public void onResult(Object value) {
                result.complete(value);
            }

            @Override
            public void onFailure() {
                result.completeExceptionally(new IllegalStateException("failed"));
            }
        });
        waitUntil("the bookmark task", result::isDone);
        return result.get();
    }

    @Test
    public void privateBookmarksAreSavedEncryptedListedAndDeleted() throws Exception {
        giveConsent();
        startMain(null);
        // teenSitesCache is the container's bookmark store, used as it stands.
        StorageHelper bookmarks = components().teenSitesCache;
        submit(bookmarks, new TitleSaveAction(bookmarks, "https://one.example/", "One", null));
        submit(bookmarks, new TitleSaveAction(bookmarks, "https://two.example/", "Two", "data:image/png;base64,AAAA"));
        // Saving One's URL again replaces its title rather than adding a third entry.
        submit(bookmarks, new TitleSaveAction(bookmarks, "https://one.example/", "One again", null));
        byte[] raw = Files.readAllBytes(new File(context().getNoBackupFilesDir(), "private-bookmarks.v1").toPath());
        // ISO-8859-1 maps each byte to one character, so the plain text "example" would show up if
        // stored unencrypted.
        assertFalse("encrypted", new String(raw, StandardCharsets.ISO_8859_1).contains("example"));

        // The list holds 2 entries, with the re-saved One ahead of Two.
        List<?> listed = (List<?>) submit(bookmarks, new MultiCallback(1, bookmarks));
        SavedSite first = (SavedSite) listed.get(0);
        assertEquals(2, listed.size());
        assertEquals("One again", first.title);
        assertEquals("data:image/png;base64,AAAA", ((SavedSite) listed.get(1)).icon);

        // Deletion takes a set of ids; here only One's.
        submit(bookmarks, new SiteActionHandler(bookmarks, new HashSet<>(Set.of(first.id))));
        listed = (List<?>) submit(bookmarks, new MultiCallback(1, bookmarks));
        assertEquals(1, listed.size());
        assertEquals("Two", ((SavedSite) listed.get(0)).title);
    }

    @Test
    public void appLockStatusFollowsTheStoredSettingsAndAPassedResetWipesThePin() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        AppLockStore store = app().getRuntime().appLockStore();
        // The activity's container must hand out the same lock store instance.
        assertSame(store, activity.appContainer.prefsStore.diContainer.appLockStore());
        SharedPreferences prefs = context().getSharedPreferences("pelbenor_app_lock", 0);
        long later = System.currentTimeMillis() + 60_000;
        // Enabled is set but there is no password digest yet, and "9h" is not a known delay.
        prefs.edit().putBoolean("enabled", true).putString("reset_delay", "9h").putLong("reset_at_ms", later).commit();
        // Without a digest the lock reads as off, the unknown delay falls back to THIRTY_MINUTES
        // and no reset time is given.
        assertEquals(new AppLockConfig(false, false, ResetDelay.THIRTY_MINUTES, null), store.getStatus());
        prefs.edit().putString("password_digest", "ZGlnZXN0").putString("reset_delay", "1d").commit();
        // With a digest the lock reads as on, with the one-day delay and the pending reset time.
        assertEquals(new AppLockConfig(true, true, ResetDelay.ONE_DAY, later), store.getStatus());
        prefs.edit().putLong("reset_at_ms", System.currentTimeMillis()).commit();
        // A reset time that has passed turns the lock off and deletes both the digest and the
        // reset time from storage.
        assertEquals(new AppLockConfig(false, false, ResetDelay.ONE_DAY, null), store.getStatus());
        assertFalse(prefs.contains("password_digest") || prefs.contains("reset_at_ms"));
    }
}
