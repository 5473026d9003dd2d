/*
 * Tests how MainActivity handles ACTION_VIEW intents. A web URL starts BrowserActivity with the
 * URL in an extra, plain text shows a toast, and a link that arrives before consent waits until
 * Agree is clicked. Starts happen asynchronously, so waitForStart polls Robolectric's record of
 * started activities.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pelbenor.app.browser.BrowserActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A VIEW intent with a URL opens it in the browser; other text shows the toast. */
public class DeepLinkTest extends AppTest {

    private static Intent view(String data) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data), context(), MainActivity.class);
    }

    private static Intent waitForStart(MainActivity activity) {
        // A one-element array lets the lambda keep the intent it saw, because
        // getNextStartedActivity takes each started intent off the record, so a second call would
        // not see it.
        Intent[] next = new Intent[1];
        waitUntil("an activity start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void urlOpensInTheBrowser() {
        giveConsent();
        MainActivity activity = startMain(view("https://example.org/page")).get();
        Intent browser = waitForStart(activity);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/page", browser.getStringExtra("com.pelbenor.app.browser.extra.URL"));
        // A real URL shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // a link handed to the running activity opens at once
        activity.onNewIntent(view("https://example.org/other"));
        idle();
        assertEquals("https://example.org/other",
                waitForStart(activity).getStringExtra("com.pelbenor.app.browser.extra.URL"));
    }

    @Test
    public void otherTextShowsTheToast() {
        giveConsent();
        MainActivity activity = startMain(view("what is a browser")).get();
        assertEquals("Enter a search or a web address", ShadowToast.getTextOfLatestToast());
        // Text that is not a URL starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLinkBeforeConsentOpensAfterAgreeAndOnlyOnce() {
        ActivityController<MainActivity> controller = startMain(view("https://example.org/first"));
        // Until consent is given, the link is held back and nothing starts.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        clickText(latestDialog().getWindow().getDecorView(), "Agree");
        assertEquals("https://example.org/first",
                waitForStart(controller.get()).getStringExtra("com.pelbenor.app.browser.extra.URL"));

        // a recreated activity does not open the launch link again
        controller.recreate();
        idle();
        assertTrue(controller.get().isInteractive());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
