/*
 * Robolectric tests of the home screen, driven through MainActivity and the helpers inherited from
 * AppTest. They write history and pin entries straight into the stores held by
 * AppComponents.lastContainer, then pause and resume the activity so the screen reads them again.
 * A click is judged by the intent it starts or the fragment it puts in the page container. The
 * offline test stops the shared server and restarts it in a finally block.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.browser.ui.LinksFragment;
import app.history.HistoryFragment;
import app.history2.CommonFileStore;
import app.history2.HistoryStore;
import app.history2.StateUpdateTask;
import app.pelbenor.AppComponents;
import app.startpage.SiteListFragment;
import stubs.StubServer;

public class HomeTest extends AppTest {
    /** The URL of the browser page the app started last, or null. */
    static String openedUrl() {
        // Robolectric hands out each started intent once, so a second call returns the next one,
        // or null.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("com.pelbenor.app.browser.extra.URL");
    }

    @Test
    public void homeShowsItsSectionsAndRefreshesOnResume() {
        giveConsent();
        ActivityController<MainActivity> controller = startMain(null);
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Waiting for the feed first means the store writes below land after the first load, so
        // only a resume can show them.
        waitUntil("today's picks", () -> findText(root, "Weather today") != null);
        HistoryStore history = (HistoryStore) AppComponents.lastContainer.historyStoreLazy.getValue();
        new StateUpdateTask(history, "Chess", "https://games.example.com/chess", 1).invoke();
        new StateUpdateTask(history, "World news", "https://news.example.org/world", 1).invoke();
        CommonFileStore pins = (CommonFileStore) AppComponents.lastContainer.commonFileStoreLazy.getValue();
        new StateUpdateTask(pins, "My pin", "https://pin.example.com/", 0).invoke();
        // The pin is still absent here, because the writes alone do not redraw the screen.
        assertTrue(findText(root, "My pin") == null);

        // Pausing and resuming is what makes the home screen reload, so the new pin and the
        // category card appear after it.
        controller.pause().resume();
        waitUntil("the pinned site and category cards", () -> findText(root, "My pin") != null && findText(root, "Ches...") != null);
        List<String> texts = texts(activity);
        // Besides the fixed rows and feed sections, the entries appear in full in one place and
        // shortened on category cards, as in Worl...
        for (String text : new String[] {"Search or enter address", "History", "Add site", "Top news", "Daily deals", "Worl...", "Games", "News", "Chess", "World news"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        clickText(root, "Chess");
        // Clicking a history entry starts the browser with that entry's URL.
        assertEquals("https://games.example.com/chess", openedUrl());
    }

    /** Clicks the text and returns the page it opened, after going back to Home. */
    static Fragment opened(MainActivity activity, View clicked) {
        // The text view found by its label may sit inside a clickable row, so the loop climbs to
        // the first clickable ancestor, which gets the click.
        while (!clicked.isClickable()) {
            clicked = (View) clicked.getParent();
        }
        clicked.performClick();
        idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(2131296590);
        // Going back puts Home in the container again, so the caller's next findText searches the
        // home views.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        return page;
    }

    @Test
    public void tilesAndCardsOpenTheirPages() {
        giveConsent();
        ActivityController<MainActivity> controller = startMain(null);
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        new StateUpdateTask(AppComponents.lastContainer.historyStoreLazy.getValue(), "Chess", "https://games.example.com/chess", 1).invoke();
        controller.pause().resume();
        waitUntil("the game card", () -> findText(root, "Ches...") != null);
        assertTrue(opened(activity, findText(root, "History")) instanceof HistoryFragment);
        Fragment add = opened(activity, findText(root, "Add site"));
        assertTrue(add instanceof LinksFragment && !add.requireArguments().getBoolean("today"));
        // The All control is the second child of the Today's picks header's parent.
        View todaysAll = ((ViewGroup) findText(root, "Today's picks").getParent()).getChildAt(1);
        // The same links page opened from there carries today set to true, unlike Add site.
        assertTrue(opened(activity, todaysAll).requireArguments().getBoolean("today"));
        Fragment card = opened(activity, findText(root, "Ches..."));
        // A category card opens a site list keyed by its category, here game for the chess entry.
        assertEquals("game", ((SiteListFragment) card).requireArguments().getString("content.key"));
    }

    @Test
    public void offlineShowsTheCachedFeedWithItsNotice() throws Exception {
        giveConsent();
        ActivityController<MainActivity> first = startMain(null);
        View firstRoot = first.get().getWindow().getDecorView();
        // The first, online run loads the live feed, and the second start depends on what that run
        // left cached.
        waitUntil("the live feed", () -> findText(firstRoot, "Chess") != null && findText(firstRoot, "Weather today") != null);
        assertTrue(findText(firstRoot, "Showing older recommendations") == null);
        // The first activity is torn down before the server stops, so only the second start meets
        // the outage.
        first.pause().stop().destroy();
        server.stop();
        Activity activity;
        try {
            activity = startMain(null).get();
            View root = activity.getWindow().getDecorView();
            waitUntil("the cached feed and its notice", () -> findText(root, "Chess") != null
                    && findText(root, "Weather today") != null && findText(root, "Showing older recommendations") != null);
        } finally {
            // Restarting in finally keeps the shared server field usable even if the wait above
            // fails.
            server = StubServer.start(443);
        }
        View root = activity.getWindow().getDecorView();
        // Tapping the notice reloads, and with the server back the notice goes and live content
        // such as World news returns.
        clickText(root, "Showing older recommendations");
        waitUntil("the live feed again", () -> findText(root, "Showing older recommendations") == null);
        assertTrue(texts(root).contains("World news"));
    }
}
