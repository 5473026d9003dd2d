/*
 * Tests the search screen: debounced suggestions from the stub server, web search and opening a
 * website, asking AI, which waits for sign-in, and rejection of blank, overlong or address-less
 * input. The helpers open the search fragment from the home field, type and move the clock past
 * the debounce, count suggestion rows, and wait until the browser has been started with a URL.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginFragment2;
import app.search.SearchFragment;

public class SearchTest extends AppTest {
    /**
     * The sign-in number; the stub server records the code it sends for each number.
     */
    static final String PHONE = "+1 555 0100 3000";

    static SearchFragment openSearch(MainActivity activity) {
        clickText(activity.getWindow().getDecorView(), "Search or enter address");
        // The fragment is looked up in the container with this id, which
        // askAiParksTheQuestionUntilSignIn also reads for the login fragment.
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentById(2131296590);
    }

    /** Types the text, lets the 300 ms debounce pass and idles. */
    static void type(SearchFragment search, String text) {
        search.searchInput.setText(text);
        // 400 ms passes the 300 ms debounce, so the query goes out once for the final text.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        idle();
    }

    static int rows(SearchFragment search) {
        int rows = 0;
        for (int i = 0; i < search.suggestionList.getChildCount(); i++) {
            // Only children that are ViewGroups count as rows; any other child views are skipped.
            rows += search.suggestionList.getChildAt(i) instanceof ViewGroup ? 1 : 0;
        }
        return rows;
    }

    static String waitForBrowser() {
        String[] url = new String[1];
        // The one-element array carries the URL out of the lambda, which can only capture
        // effectively final locals.
        waitUntil("the browser", () -> (url[0] = HomeTest.openedUrl()) != null);
        return url[0];
    }

    @Test
    public void suggestionsWebSearchAndWebsite() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        SearchFragment search = openSearch(activity);
        type(search, "w");
        waitUntil("suggestions", () -> search.suggestionList.getVisibility() == View.VISIBLE);
        assertTrue(server.requests().contains("GET service.example /api/v1/search/suggest?q=w"));
        assertEquals(5, rows(search));
        clickText(search.suggestionList, "world news");
        // The space in "world news" is encoded as %20 in the search URL.
        assertEquals("https://www.baidu.com/s?wd=world%20news", waitForBrowser());

        SearchFragment again = openSearch(activity);
        type(again, "weather");
        clickText(root, "Web search");
        assertEquals("https://www.baidu.com/s?wd=weather", waitForBrowser());

        SearchFragment site = openSearch(activity);
        type(site, "news.example.org/world");
        // For an address, the suggest query carries only the host "news.example.org", without its
        // path.
        waitUntil("a host query", () -> server.requests().contains("GET service.example /api/v1/search/suggest?q=news.example.org"));
        clickText(root, "Open website");
        assertEquals("https://news.example.org/world", waitForBrowser());
    }

    @Test
    public void askAiParksTheQuestionUntilSignIn() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        type(openSearch(activity), "will it rain");
        clickText(root, "Ask AI");
        // Without sign-in the question is held, a toast shows and no browser opens.
        assertEquals("Sign in to ask AI", ShadowToast.getTextOfLatestToast());
        assertNull(HomeTest.openedUrl());
        LoginFragment2 login = (LoginFragment2) activity.getSupportFragmentManager().findFragmentById(2131296590);
        login.phoneInput.setText(PHONE);
        clickText(root, "Send code");
        waitUntil("code sent", () -> server.lastCode(PHONE) != null);
        login.codeInput.setText(server.lastCode(PHONE));
        clickText(root, "Continue");
        // After Continue, the held question opens at once without tapping Ask AI again.
        assertEquals("https://metaso.cn/?q=will%20it%20rain", waitForBrowser());

        type(openSearch(activity), "and tomorrow?");
        clickText(root, "Ask AI");
        // The "?" is encoded as %3F.
        assertEquals("https://metaso.cn/?q=and%20tomorrow%3F", waitForBrowser());
    }

    @Test
    public void blankOrOverLongInputShowsTheToast() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        // Blank text that trims to empty, 8193 characters (one over 8192), and text submitted as
        // "website" that is no address; each must give the same toast.
        for (String input : new String[] {"   ", "x".repeat(8193), "no url here"}) {
            ShadowToast.reset();
            activity.submitInput(input, input.startsWith("no") ? "website" : "web");
            idle();
            assertEquals(input.trim(), "Enter a search or a web address", ShadowToast.getTextOfLatestToast());
        }
        // Exactly 8192 characters are accepted, so the limit includes 8192.
        activity.submitInput("x".repeat(8192), "web");
        assertTrue(waitForBrowser().startsWith("https://www.baidu.com/s?wd=xxx"));
    }
}
