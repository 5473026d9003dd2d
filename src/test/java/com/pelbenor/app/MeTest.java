/*
 * Robolectric tests of the Me tab: the header and quick actions, the privacy policy link, the
 * switch to Discover, the theme and language dialogs, About, and clearing caches. openMe() starts
 * MainActivity, stores its controller in the static main field and opens the tab. After a theme or
 * language choice, the tests read main.get() again so they check the activity the controller now
 * holds. A page is identified by the class name of the fragment in the page container, and Back
 * goes through the back-pressed dispatcher.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 1, 3 and 6: the Me tab, About, and Clear cache. */
public class MeTest extends AppTest {
    /**
     * Static so that helpers called from other test classes as well share the controller of the
     * latest start.
     */
    static ActivityController<MainActivity> main;

    static MainActivity openMe() {
        giveConsent();
        main = startMain(null);
        clickText(root(main.get()), "Me");
        return main.get();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static String page(MainActivity activity) {
        // Names the fragment now in the page container; if there is no fragment there, the call
        // throws.
        return activity.getSupportFragmentManager().findFragmentById(2131296590).getClass().getName();
    }

    static void back(MainActivity activity) {
        // Goes through the dispatcher, the same path a system back press takes, so registered
        // callbacks run.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** Picks an item of the latest single-choice dialog. */
    static void choose(String item) {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        View row = findText(list, item);
        // The position passed is the row's index among the list's child views, which matches the
        // item's position while the list is not scrolled.
        list.performItemClick(row, list.indexOfChild(row), 0);
        idle();
    }

    @Test
    public void headerAndQuickActionsOpenTheirPages() {
        MainActivity activity = openMe();
        // Each pair is the label to click and the fully qualified class of the fragment it must
        // open.
        String[][] actions = {{"Sign in", "app.login.LoginFragment2"}, {"History", "app.history.HistoryFragment"},
                {"My sites", "app.browser.ui.LinksFragment"}, {"Saved sites", "app.sites.SavedSitesFragment"},
                {"Privacy", "app.settings3.SettingsFragment"}};
        for (String[] action : actions) {
            clickText(root(activity), action[0]);
            assertEquals(action[0], action[1], page(activity));
            back(activity);
        }

        clickText(root(activity), "Privacy policy");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://policy.example/privacy/", browser.getStringExtra("com.pelbenor.app.browser.extra.URL"));
        // The extra defaults to true here, so the check passes only if the link asks not to record
        // history.
        assertFalse(browser.getBooleanExtra("com.pelbenor.app.browser.extra.RECORD_HISTORY", true));

        clickText(root(activity), "Discover");
        assertEquals("explore.ExploreFragment", page(activity));
        // Choosing Discover also moves the tab bar's selected item.
        assertEquals(2131296604, activity.tabBar.getSelectedItemId());
    }

    static String pref(String file, String key) {
        return context().getSharedPreferences(file, 0).getString(key, null);
    }

    @Test
    public void themeAndLanguageDialogsApply() {
        MainActivity activity = openMe();
        clickText(root(activity), "Theme");
        choose("Light");
        assertEquals("light", pref("aib_native_preferences", "theme"));
        // Read again from the controller so that later checks use the activity it holds once the
        // theme is applied.
        activity = main.get();
        // 1 is AppCompatDelegate.MODE_NIGHT_NO, the light mode.
        assertEquals(1, activity.getDelegate().getLocalNightMode());
        assertTrue(texts(root(activity)).contains("Light"));

        clickText(root(activity), "Language");
        // The dialog offers exactly these three rows, in this order.
        assertEquals(List.of("System default", "English", "中文"), texts(((AlertDialog) latestDialog()).getListView()));
        choose("中文");
        assertEquals("zh", pref("pelbenor_api_env", "languagePref"));
        activity = main.get();
        assertEquals("zh", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The Language row now shows the chosen language's name, and that text is what reopens the
        // dialog.
        clickText(root(activity), "中文");
        choose("System default");
        assertEquals("system", pref("pelbenor_api_env", "languagePref"));
        // System default falls back to the English locale of the test environment.
        assertEquals("en", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity activity = openMe();
        clickText(root(activity), "About PelbeNor");
        assertEquals("About", activity.toolbar.getTitle().toString());
        List<String> shown = texts(root(activity));
        // The name, the Version label and the version string must be three texts in a row,
        // starting at the first PelbeNor.
        assertEquals(List.of("PelbeNor", "Version", "1.3.22 (1032258)"), shown.subList(shown.indexOf("PelbeNor"), shown.indexOf("PelbeNor") + 3));
    }

    /**
     * Robolectric shadow of WebView that records whether any clearCache call asked for disk files;
     * the |= keeps the flag set once it has been set.
     */
    @Implements(WebView.class)
    public static class ClearedWebView extends ShadowWebView {
        static boolean cleared;

        @Implementation
        @Override
        protected void clearCache(boolean includeDiskFiles) {
            super.clearCache(includeDiskFiles);
            cleared |= includeDiskFiles;
        }
    }

    @Test
    @Config(shadows = ClearedWebView.class)
    public void clearCacheAfterConfirming() throws Exception {
        // The flag is static, so it is reset before this test uses it.
        ClearedWebView.cleared = false;
        // the four caches as a run before left them
        for (String path : new String[]{"files/pelbenor_state/native-today-%s/today-cache.json",
                "files/pelbenor_state/native-content-%s/content-cache.json", "files/pelbenor_state/native-explore-%s/explore-cache.json",
                "cache/native-site-icons-%s/aWNvbi5leGFtcGxl.icon"}) {
            // Each template gets service.example in its %s slot, which gives the path that cache
            // would have under the data directory.
            File file = new File(context().getDataDir(), String.format(path, "service.example"));
            file.getParentFile().mkdirs();
            assertTrue(file.exists() || file.createNewFile());
        }
        MainActivity activity = openMe();
        // At least the four files just made must be found, and more may exist.
        assertTrue(cacheFiles().size() >= 4);
        clickText(root(activity), "Clear cache");
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button cancels without touching the WebView cache.
        assertFalse(ClearedWebView.cleared);
        clickText(root(activity), "Clear cache");
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil("toast", () -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ClearedWebView.cleared);
        // After confirming, no file remains under any native- directory.
        assertEquals(List.of(), cacheFiles());
    }

    /** The four catalog caches' files (today, content, explore, site icons). */
    static List<String> cacheFiles() throws IOException {
        // Try-with-resources closes the directory handles that Files.walk holds open.
        try (Stream<Path> paths = Files.walk(context().getDataDir().toPath())) {
            return paths.filter(p -> p.toString().contains("/native-") && Files.isRegularFile(p)).map(Path::toString).toList();
        }
    }
}
