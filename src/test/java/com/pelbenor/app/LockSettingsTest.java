package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Me, Privacy, App lock: the PIN, the switch and the reset delay. */
public class LockSettingsTest extends AppTest {
    static SharedPreferences lock() {
        return context().getSharedPreferences("pelbenor_app_lock", 0);
    }

    static void enterPins(String pin, String confirm) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        List<EditText> fields = new ArrayList<>();
        collectFields(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(pin);
        fields.get(1).setText(confirm);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void collectFields(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectFields(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Time passing for the pending reset (the store reads the wall clock, which tests can't move). */
    static void pass(long hours) {
        lock().edit().putLong("reset_at_ms", lock().getLong("reset_at_ms", 0) - hours * 3600_000L).commit();
    }

    static void assertNear(long delay, long at) {
        assertTrue(at + " vs now + " + delay, Math.abs(System.currentTimeMillis() + delay - at) < 5_000);
    }

    @Test
    public void pinSwitchAndResetDelay() {
        MainActivity activity = MeTest.openMe();
        View root = activity.getWindow().getDecorView();
        clickText(root, "Privacy");
        assertTrue(texts(root).contains("No PIN"));
        clickText(root, "App lock");
        // the switch with no PIN asks for one; a mismatch is refused and the dialog stays
        clickText(root, "Lock with PIN");
        enterPins("123", "123");
        assertTrue(latestDialog().isShowing());
        enterPins("1234", "1243");
        assertTrue(latestDialog().isShowing());
        assertNull(lock().getString("password_digest", null));
        enterPins("1234", "1234");
        assertFalse(latestDialog().isShowing());
        assertTrue(lock().getBoolean("enabled", false) && texts(root).contains("On"));

        // off: the PIN stays until the reset delay (30 minutes by default) has passed
        clickText(root, "Lock with PIN");
        assertNear(30 * 60_000L, lock().getLong("reset_at_ms", 0));
        // a new delay moves the pending reset
        clickText(root, "Reset delay");
        MeTest.choose("1 day");
        assertEquals("1d", lock().getString("reset_delay", null));
        assertNear(24 * 3600_000L, lock().getLong("reset_at_ms", 0));
        pass(2);
        MeTest.back(activity);
        assertTrue(texts(root).contains("PIN set"));
        // on again with the PIN kept: no dialog, and the pending reset is dropped
        clickText(root, "App lock");
        clickText(root, "Lock with PIN");
        assertTrue(texts(root).contains("On"));
        assertEquals(0, lock().getLong("reset_at_ms", 0));
        clickText(root, "Lock with PIN");
        assertNear(24 * 3600_000L, lock().getLong("reset_at_ms", 0));
        pass(24);
        MeTest.back(activity);
        assertTrue(texts(root).contains("No PIN"));
        assertNull(lock().getString("password_digest", null));
    }
}
