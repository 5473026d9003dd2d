/*
 * Checks that the saved theme is in effect when MainActivity first starts: dark unless the
 * preferences hold theme=light. night masks uiMode down to its night bits. lightBars asks the
 * window's insets controller whether the status bar is drawn for a light background, so each test
 * checks both the configuration and the bars.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;

/** The saved theme (dark by default, or light) applies from the start. */
public class ThemeTest extends AppTest {

    private static int night(MainActivity activity) {
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    private static boolean lightBars(MainActivity activity) {
        return new WindowInsetsControllerCompat(activity.getWindow(), activity.contentView).isAppearanceLightStatusBars();
    }

    @Test
    public void darkByDefault() {
        giveConsent();
        // The app-wide default is already night before any activity exists, so it is set at
        // startup and not by the activity.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        MainActivity activity = startMain(null).get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(activity));
        assertFalse(lightBars(activity));
    }

    @Test
    public void savedLightTheme() {
        giveConsent();
        // commit() writes synchronously, so the light value is stored before startMain reads it;
        // mode 0 is MODE_PRIVATE.
        context().getSharedPreferences("aib_native_preferences", 0).edit().putString("theme", "light").commit();
        MainActivity activity = startMain(null).get();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night(activity));
        assertTrue(lightBars(activity));
    }
}
