/*
 * Drives MainActivity's bottom tab bar under Robolectric and checks which fragment is in
 * native_container and whether the toolbar and the tab bar are shown. shown reads the fragment in
 * that container, and tab clicks a tab's view and then calls idle() so the switch has been handled
 * before anything is checked. Each test calls giveConsent() before startMain. The first test walks
 * Home, Discover, Me and back to Home; the second switches to Me and then recreates the activity.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.search.TodayFragment;
import explore.ExploreFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The tab bar switches Home, Discover and Me; updateToolbar shows and hides the bars. */
public class TabBarTest extends AppTest {

    static Fragment shown(MainActivity activity) {
        // findFragmentById also finds added fragments that are hidden, so the Me step counts the
        // visible fragments in the container separately.
        return activity.getSupportFragmentManager().findFragmentById(R.id.native_container);
    }

    static void tab(MainActivity activity, int id) {
        // The tab's own view is clicked, so selection goes through the bar's click handling as a
        // tap would, rather than setting the selected id directly.
        activity.tabBar.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tabsSwitchAndTheBarsFollow() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        // The cast is also an assertion: starting with no intent must show a TodayFragment. The
        // reference is kept so the last step can check that Home is the same object.
        TodayFragment home = (TodayFragment) shown(activity);
        // Home hides the toolbar but keeps the tab bar.
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.tabBar.getVisibility());

        tab(activity, R.id.tab_discover);
        assertTrue(shown(activity) instanceof ExploreFragment);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        // Discover is the one tab here that shows the toolbar, and it carries the tab's name as
        // its title.
        assertEquals("Discover", activity.toolbar.getTitle().toString());
        assertEquals(R.id.tab_discover, activity.tabBar.getSelectedItemId());

        tab(activity, R.id.tab_me);
        assertTrue(shown(activity) instanceof app.settings2.SettingsFragment);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        // Exactly one fragment in the container is added and not hidden. Switching tabs hides the
        // previous fragment instead of leaving several visible at once.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isAdded() && f.getId() == R.id.native_container && !f.isHidden()).count());

        // Home comes back as the same TodayFragment, kept hidden while the other tabs showed
        tab(activity, R.id.tab_home);
        // Reference equality, not instanceof: a new TodayFragment here would mean Home was rebuilt
        // instead of shown again.
        assertTrue(shown(activity) == home);
        assertTrue(home.isVisible() && home.isResumed());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.tabBar.getVisibility());
    }

    @Test
    public void aRecreatedActivityKeepsItsTab() {
        giveConsent();
        ActivityController<MainActivity> controller = startMain(null);
        tab(controller.get(), R.id.tab_me);
        // recreate() replaces the activity, so the new instance has to be read from the controller
        // again after idle().
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof app.settings2.SettingsFragment);
        // Both the shown fragment and the bar's selected item must come back as Me, not as the
        // Home a fresh start would give.
        assertEquals(R.id.tab_me, activity.tabBar.getSelectedItemId());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }
}
