/*
 * Exercises teen mode on NativeMainActivity: turning it on from the Me tab with a new six-digit
 * PIN, its restricted home of sites, its localised titles, and leaving it with the right PIN or
 * being locked out after repeated misses. turnOn drives the screens up to the first PIN
 * submission. submit fills in whichever PIN dialog is showing and presses its button, so the same
 * helper serves both the create and the exit dialogs. Views are found by visible text or by tags
 * such as teen.toggle, teen.pin, teen.confirm and teen.exit. Results are read from
 * appContainer.teenMode, the bars' visibility and the fragment on screen.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.teen.TeenHomeFragment;

import com.pelbenor.app.browser.BrowserActivity;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The teen PIN's 30-second lockout reads the wall clock in app.search: instrumented, it is Robolectric's. */
@Config(instrumentedPackages = {"app.search"})
public class TeenTest extends AppTest {
    // Six digits, the only length the create dialog accepts.
    static final String PIN = "135790";

    /** Me, Teen mode, the switch, then the PIN dialog with a new PIN twice. */
    static NativeMainActivity turnOn(String pin, String confirm) {
        giveConsent();
        // startMain is typed for MainActivity; the cast requires the launched activity to be a
        // NativeMainActivity.
        NativeMainActivity activity = (NativeMainActivity) startMain(null).get();
        View root = activity.getWindow().getDecorView();
        clickText(root, "Me");
        clickText(root, "Teen mode");
        root.findViewWithTag("teen.toggle").performClick();
        idle();
        // The result is ignored, so with a refused PIN turnOn returns with the dialog still open
        // and the test can submit again.
        submit(pin, confirm);
        return activity;
    }

    /** Types into the shown teen PIN dialog and presses its button; the field's error, null once the dialog closed. */
    static CharSequence submit(String pin, String confirm) {
        // latestDialog() is expected to be the teen PIN dialog that the last click opened.
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        EditText field = root.findViewWithTag("teen.pin");
        field.setText(pin);
        // A null confirm is for the exit dialog, which has only the PIN field.
        if (confirm != null) {
            ((EditText) root.findViewWithTag("teen.confirm")).setText(confirm);
        }
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // A closed dialog means the PIN was accepted and gives null. An open dialog keeps the
        // field read before the click, whose error explains the refusal.
        return dialog.isShowing() ? field.getError() : null;
    }

    static boolean teenHomeShown(NativeMainActivity activity) {
        // Only the fragment's type is checked, so any TeenHomeFragment found there counts as teen
        // home.
        return activity.getSupportFragmentManager().findFragmentById(2131296590) instanceof TeenHomeFragment;
    }

    @Test
    public void switchTurnsTeenModeOn() {
        NativeMainActivity activity = turnOn(PIN, PIN);
        assertTrue(activity.appContainer.teenMode.isActive());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.tabBar.getVisibility());
        assertTrue(teenHomeShown(activity));
    }

    @Test
    public void newPinMustBeSixDigitsTwice() {
        // Five digits, so the first submit inside turnOn is refused and the dialog stays open.
        NativeMainActivity activity = turnOn("12345", "12345");
        // Six characters with a letter gets the same message as five digits, so the check covers
        // digits as well as length.
        assertEquals("The PIN must be 6 digits", submit("12345a", "12345a").toString());
        // Two well-formed PINs that differ fail only on the match check, and teen mode stays off.
        assertEquals("The PINs do not match", submit(PIN, "135791").toString());
        assertFalse(activity.appContainer.teenMode.isActive());
        // null here means the dialog closed, and only then is teen mode on.
        assertNull(submit(PIN, PIN));
        assertTrue(activity.appContainer.teenMode.isActive());
    }

    @Test
    public void teenHomeOpensOnlyItsSites() {
        NativeMainActivity activity = turnOn(PIN, PIN);
        View root = activity.getWindow().getDecorView();
        View wiki = findText(root, "Wikipedia");
        View khan = findText(root, "Khan Academy");
        View nasa = findText(root, "NASA");
        // Wikipedia and Khan Academy share a grandparent view, while NASA sits under a different
        // one, so the sites are laid out in more than one group.
        assertEquals(wiki.getParent().getParent(), khan.getParent().getParent());
        assertFalse(nasa.getParent().getParent() == wiki.getParent().getParent());
        clickText(root, "Wikipedia");
        // The browser start is polled for, since it may only happen after later work runs.
        waitUntil("the browser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        // The site's address reaches BrowserActivity through EXTRA_URL.
        assertEquals("https://www.wikipedia.org/", open.getStringExtra(BrowserActivity.EXTRA_URL));
        // Screen, history and search requests are made while teen mode is on. Teen home must stay
        // shown with an empty back stack, so none of them takes effect.
        activity.showScreen("privacy");
        activity.showHistory();
        activity.showSearch("news");
        idle();
        assertTrue(teenHomeShown(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsChineseTitles() {
        NativeMainActivity activity = turnOn(PIN, PIN);
        // The zh qualifier switches resources, so the sites' titles come from the localised
        // strings and the English one is absent.
        assertTrue(texts(activity).contains("维基百科"));
        assertFalse(texts(activity).contains("Wikipedia"));
    }

    @Test
    public void rightPinLeavesTeenMode() {
        NativeMainActivity activity = turnOn(PIN, PIN);
        // The exit control opens the one-field PIN dialog that submit fills with a null confirm.
        activity.getWindow().getDecorView().findViewWithTag("teen.exit").performClick();
        idle();
        // A wrong PIN keeps the dialog open and teen mode on.
        assertEquals("Wrong PIN", submit("000000", null).toString());
        assertTrue(activity.appContainer.teenMode.isActive());
        assertNull(submit(PIN, null));
        assertFalse(activity.appContainer.teenMode.isActive());
        assertEquals(View.VISIBLE, activity.tabBar.getVisibility());
        // The normal tab labels return once teen mode is off.
        assertTrue(texts(activity).contains("Home"));
        assertFalse(teenHomeShown(activity));
    }

    @Test
    public void fiveMissesLockForThirtySeconds() {
        NativeMainActivity activity = turnOn(PIN, PIN);
        activity.getWindow().getDecorView().findViewWithTag("teen.exit").performClick();
        idle();
        // The first four misses each say Wrong PIN.
        for (int i = 0; i < 4; i++) {
            assertEquals("Wrong PIN", submit("000000", null).toString());
        }
        // The fifth miss gives the lockout message instead of Wrong PIN.
        assertEquals("Too many tries. Wait 30 seconds", submit("000000", null).toString());
        // The clock advances only because app.search is instrumented by the class's @Config. At 29
        // seconds even the right PIN gets the lockout message.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(29));
        assertEquals("Too many tries. Wait 30 seconds", submit(PIN, null).toString());
        assertTrue(activity.appContainer.teenMode.isActive());
        // One more second makes 30, and the same right PIN is accepted, which pins the lock's end
        // between 29 and 30 seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNull(submit(PIN, null));
        assertFalse(activity.appContainer.teenMode.isActive());
    }
}
