/*
 * Tests the consent dialog shown on a first start: declining, following the policy link, a resume
 * while the dialog is up, and agreeing. None of these tests calls giveConsent, so the stored flag
 * starts false and startMain leaves the dialog showing. consentDialog checks that the latest
 * dialog is showing and contains the Privacy text before a test uses it. Agreeing is checked
 * through the stored flag, the application's initialized field, and the module registry entry,
 * which must stay the same object across a second start.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.privacy.HttpsOnlyWebClient;
import app.search.TodayFragment;
import app.wrapper.BridgeStub;
import com.pelbenor.app.privacy.PrivacyPolicyActivity;
import modules.ModuleRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The consent dialog of a first start. */
public class ConsentTest extends AppTest {

    /**
     * Reads the preference file and key that giveConsent writes; it is false when nothing is
     * stored.
     */
    private static boolean accepted() {
        return context().getSharedPreferences("pelbenor_privacy_consent", 0).getBoolean("accepted", false);
    }

    private static AlertDialog consentDialog() {
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Privacy"));
        return dialog;
    }

    @Test
    public void declineFinishesTheApp() {
        MainActivity activity = startMain(null).get();
        // The negative button declines, and the app must then finish without storing consent or
        // initializing the application.
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(accepted());
        assertFalse(((PelbeNorApplication) context()).initialized);
    }

    @Test
    public void policyLinkOpensThePrivacyPolicy() {
        MainActivity activity = startMain(null).get();
        TextView message = consentDialog().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // The message text carries clickable spans. The first span must cover exactly the words
        // "privacy policy", and calling its onClick acts as a tap.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("privacy policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(message);

        // The link starts PrivacyPolicyActivity, which is then built from that same intent to
        // check the URL its web view loads.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals(PrivacyPolicyActivity.POLICY_URL, shadowOf(policy.webView).getLastLoadedUrl());
        assertTrue(texts(policy).contains("privacy policy"));
        // it opens before consent, follows only https links, and its close button finishes it
        assertFalse(accepted());
        // A false return lets the web view load the page itself and a true one holds it back, so
        // the https link loads and the http link does not.
        HttpsOnlyWebClient client = new HttpsOnlyWebClient();
        assertFalse(client.shouldOverrideUrlLoading(policy.webView, request("https://policy.example/terms")));
        assertTrue(client.shouldOverrideUrlLoading(policy.webView, request("http://policy.example/terms")));
        // The first child of the web view's parent is used as the toolbar, and its navigation
        // button must finish the policy screen.
        PagesTest.clickNavigation((Toolbar) ((ViewGroup) policy.webView.getParent()).getChildAt(0));
        assertTrue(policy.isFinishing());
    }

    @Test
    public void aResumeWhileAskingShowsNoSecondDialog() {
        ActivityController<MainActivity> controller = startMain(null);
        AlertDialog dialog = consentDialog();
        // Pausing and resuming runs the resume path again; the same dialog must still be the
        // latest one, and the only one shown.
        controller.pause().resume();
        idle();
        assertSame(dialog, latestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A minimal request for the web client in which only the URL varies; it reports a main-frame
     * GET with a gesture and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void agreeStoresConsentConfiguresOnceAndShowsHome() {
        MainActivity activity = startMain(null).get();
        // The activity stays non-interactive while consent is pending.
        assertFalse(activity.isInteractive());
        AlertDialog dialog = consentDialog();
        clickText(dialog.getWindow().getDecorView(), "Agree");

        assertFalse(dialog.isShowing());
        assertTrue(accepted());
        PelbeNorApplication app = (PelbeNorApplication) context();
        assertTrue(app.initialized);
        // Kept for comparison after the second start: the same instance there shows the SDK was
        // not configured again.
        Object bridge = ModuleRegistry.modules.get(BridgeStub.class);
        assertTrue(activity.isInteractive());
        assertTrue(TabBarTest.shown(activity) instanceof TodayFragment && TabBarTest.shown(activity).isResumed());

        // a later start shows Home directly, and the SDK is not configured again
        activity.finish();
        ActivityController<MainActivity> again = startMain(null);
        // Still one shown dialog in total, so the later start showed no consent dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(again.get().isInteractive());
        assertTrue(TabBarTest.shown(again.get()) instanceof TodayFragment);
        assertSame(bridge, ModuleRegistry.modules.get(BridgeStub.class));
    }
}
