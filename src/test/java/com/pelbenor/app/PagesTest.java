/*
 * Robolectric test that opens pages with MainActivity's showPage, showHistory and showSearch. It
 * checks that each page returns to the same Home fragment, with an empty back stack, the tab bar
 * shown and the toolbar hidden. The pages are closed in two ways: with the toolbar's navigation
 * button or with the back-pressed dispatcher.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.history.HistoryFragment;
import app.search.SearchFragment;
import app.search.TodayFragment;

import org.junit.Test;

/** Pages opened with showPage, showHistory and showSearch return with Back. */
public class PagesTest extends AppTest {

    /** Clicks the toolbar's navigation (back or close) button. */
    static void clickNavigation(Toolbar toolbar) {
        // The first ImageButton child of the toolbar is taken to be its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("the toolbar has no navigation button");
    }

    private static void assertAtHome(MainActivity activity, TodayFragment home) {
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Home must be the very instance shown before, still visible and resumed, not a new copy.
        assertTrue(TabBarTest.shown(activity) == home && home.isVisible() && home.isResumed());
        assertEquals(View.VISIBLE, activity.tabBar.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }

    @Test
    public void pagesReturnWithBack() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        TodayFragment home = (TodayFragment) TabBarTest.shown(activity);

        // A bare Fragment is enough here, because the title and the Back button are checked on the
        // toolbar.
        Fragment page = new Fragment();
        activity.showPage(page, "A page");
        idle();
        assertTrue(TabBarTest.shown(activity) == page);
        assertEquals("A page", activity.toolbar.getTitle().toString());
        assertEquals("Back", activity.toolbar.getNavigationContentDescription().toString());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.tabBar.getVisibility());
        clickNavigation(activity.toolbar);
        assertAtHome(activity, home);

        activity.showHistory();
        idle();
        assertTrue(TabBarTest.shown(activity) instanceof HistoryFragment);
        assertEquals("History", activity.toolbar.getTitle().toString());
        // Showing History again while it is open adds no second back-stack entry.
        activity.showHistory();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        clickNavigation(activity.toolbar);
        assertAtHome(activity, home);

        activity.showSearch("pelbenor");
        idle();
        SearchFragment search = (SearchFragment) TabBarTest.shown(activity);
        // The search page is shown without the toolbar.
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        // A new query also reuses the single back-stack entry.
        activity.showSearch("again");
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertAtHome(activity, home);
        // Popping the search page destroyed its view.
        assertNull(search.getView());
    }
}
