/*
 * Robolectric tests for the PIN app lock. A PIN is set through the settings screens, or its digest
 * is written straight into AppLockStore before a start. The tests then check that starting or
 * returning to an activity launches AppLockActivity and keeps the host from resuming, and that the
 * PIN pad reports errors and unlocks. They also check the delayed reset through Forgot. Lock
 * screens are found by taking the host's next started intent and building that activity from it.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.applock.AppLockStore;

import com.pelbenor.app.browser.BrowserActivity;
import com.pelbenor.app.lock.AppLockActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The wall clock of the lock's classes is Robolectric's (instrumented), so the reset delay can pass. */
@Config(instrumentedPackages = {"app.applock", "com.pelbenor.app.lock"})
public class AppLockTest extends AppTest {
    static final String PIN = "2580";

    /** Me, Privacy, App lock, Set a 4-digit PIN: the lock as the user turns it on. */
    static ActivityController<MainActivity> setPinInSettings(String pin) {
        giveConsent();
        ActivityController<MainActivity> controller = startMain(null);
        View root = controller.get().getWindow().getDecorView();
        clickText(root, "Me");
        clickText(root, "Privacy");
        clickText(root, "App lock");
        clickText(root, "Set a 4-digit PIN");
        Dialog dialog = latestDialog();
        // Collection is depth-first, so the first field is the PIN and the second its
        // confirmation.
        List<EditText> fields = new ArrayList<>();
        collectFields(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(pin);
        fields.get(1).setText(pin);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        return controller;
    }

    // An EditText is collected without searching inside it; other non-group views are skipped.
    static void collectFields(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static AppLockStore store() {
        // This is the store instance the app itself reaches through its runtime, so tests see the
        // same preferences.
        return ((PelbeNorApplication) context()).getRuntime().appLockStore();
    }

    /** A lock set before this (cold) start: the PIN's digest from the store's own hasher, as settings save it. */
    static void lockedBefore(String pin) {
        giveConsent();
        AppLockStore store = store();
        // commit writes synchronously, so the start that follows already reads the lock as
        // enabled.
        store.preferences.edit().putString("password_digest", Base64.encodeToString(store.hasher.signWithHmac(pin), 2))
                .putBoolean("enabled", true).commit();
    }

    /** The lock screen the activity started, running; null when it started none. */
    static AppLockActivity lockScreen(Activity activity) {
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(AppLockActivity.class.getName())) {
            return null;
        }
        // setup takes the lock activity through create, start and resume, as if the system had
        // launched it.
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
        idle();
        return lock;
    }

    // Each character is tapped as the button labelled with it.
    static void type(Activity lock, String keys) {
        for (char c : keys.toCharArray()) {
            clickText(lock.getWindow().getDecorView(), String.valueOf(c));
        }
    }

    @Test
    public void coldStartOfMainShowsLock() {
        lockedBefore(PIN);
        MainActivity main = startMain(null).get();
        assertNotNull(lockScreen(main));
        // The main activity must not reach its resumed state while locked.
        assertFalse(main.resumed);
    }

    @Test
    public void tenMinutesAwayLocksAgainSoonerNot() {
        ActivityController<MainActivity> main = setPinInSettings(PIN);
        assertTrue(store().getStatus().enabled);
        assertNull(lockScreen(main.get()));
        main.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9).plusSeconds(59));
        main.restart().resume();
        idle();
        // An absence of 9 minutes 59 seconds does not lock.
        assertNull(lockScreen(main.get()));
        main.pause().stop();
        // This 10-minute absence is timed from the new stop; the earlier 9:59 away does not add to
        // it, and ten minutes is enough to lock.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        main.restart().resume();
        idle();
        assertNotNull(lockScreen(main.get()));
        assertFalse(main.get().resumed);
    }

    @Test
    public void pinPadUnlocksTheBrowser() {
        lockedBefore(PIN);
        Intent open = new Intent(context(), BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, "https://example.org/");
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, open).setup();
        // No WebView is created while the lock is up.
        assertNull(browser.get().webView);
        AppLockActivity lock = lockScreen(browser.get());
        assertNotNull(lock);
        type(lock, "1111");
        // A wrong fourth digit shows the error and clears all four dots.
        assertEquals("Wrong PIN, try again", lock.error.getText().toString());
        assertEquals(View.VISIBLE, lock.error.getVisibility());
        assertEquals("○ ○ ○ ○", lock.pinIndicator.getText().toString());
        type(lock, "27");
        clickText(lock.getWindow().getDecorView(), "Delete");
        // Typing "2" and "7" and then Delete leaves one digit, "2"; the "580" typed later
        // completes 2580, the PIN.
        assertEquals("● ○ ○ ○", lock.pinIndicator.getText().toString());
        lock.getOnBackPressedDispatcher().onBackPressed();
        // Back does not dismiss the lock screen.
        assertFalse(lock.isFinishing());
        type(lock, "580");
        assertTrue(lock.isFinishing());
        browser.pause().resume();
        idle();
        // Returning to the browser after unlocking does not schedule a recreate.
        assertFalse(browser.get().recreatePending);
    }

    @Test
    public void forgotPinWipesTheLockAfterTheDelay() {
        lockedBefore(PIN);
        AppLockActivity lock = lockScreen(startMain(null).get());
        clickText(lock.getWindow().getDecorView(), "Forgot");
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(
                "The app lock and its PIN will be removed in 30 minutes. Until then the PIN still unlocks the app."));
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The first confirmed Forgot starts a 30-minute reset, and the PIN keeps working until it
        // ends.
        assertEquals("The lock will be removed in 30 minutes", lock.resetStatus.getText().toString());
        assertEquals(View.VISIBLE, lock.resetStatus.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        clickText(lock.getWindow().getDecorView(), "Forgot");
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Asking again at minute 10 does not restart the delay: at 10 + 19 = 29 minutes the lock
        // still holds, and at minute 30 it is wiped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertFalse(lock.isFinishing());
        assertTrue(store().getStatus().enabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(lock.isFinishing());
        assertFalse(store().getStatus().hasPassword);
        // The reset removes the stored digest as well as disabling the lock.
        assertNull(store().preferences.getString("password_digest", null));
    }
}
