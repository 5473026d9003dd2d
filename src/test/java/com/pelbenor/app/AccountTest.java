/*
 * Robolectric tests that drive MainActivity's sign-in against a StubServer. They cover an SMS code
 * that sends a question parked before sign-in, the error toasts, the account page, logout,
 * deletion, a token the server no longer accepts, and session restore after a rebuild. The helpers
 * find visible views, tap link spans and confirm dialogs. They count requests by substring and
 * compare snapshots taken before and after a step, so requests made earlier don't count.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.auth.VerificationClient;
import app.login.LoginFragment;
import app.login.LoginFragment2;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** SMS sign-in, the account page, logout, deletion. */
public class AccountTest extends AppTest {
    /**
     * The tests read this extra from the intent of the next started activity to see which URL the
     * app opened.
     */
    static final String URL_EXTRA = "com.pelbenor.app.browser.extra.URL";

    /**
     * Returns whatever fragment sits in that container, so tests can tell which page is showing by
     * its type.
     */
    static Object page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(2131296590);
    }

    static long count(String request) {
        return server.requests().stream().filter(r -> r.contains(request)).count();
    }

    /**
     * The session counts as stored when this preferences file has an entry under the API base URL.
     */
    static boolean sessionStored() {
        return context().getSharedPreferences("aib_native_session", 0).contains("https://api.browser.example");
    }

    /**
     * Searches depth-first in child order and returns the first visible match. An invisible view
     * ends the search of its whole subtree with null, so hidden views are never returned.
     */
    static View find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE || match.test(root)) {
            return root.getVisibility() == View.VISIBLE ? root : null;
        }
        // The instanceof check in the condition gives a non-group view zero iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the ClickableSpan that covers the first character of the text. If no span sits there,
     * indexing [0] throws, and text that is not Spanned fails the cast.
     */
    static void clickLink(View root, String text) {
        TextView view = (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        Spanned spanned = (Spanned) view.getText();
        int at = spanned.toString().indexOf(text);
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(view);
        // Idling lets the activity start or dialog that the click posted take effect before the
        // caller checks.
        idle();
    }

    static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the Me tab and then Sign in, and expects the login form to be the page now showing.
     */
    static LoginFragment2 openForm(MainActivity activity) {
        clickText(activity.getWindow().getDecorView(), "Me");
        clickText(activity.getWindow().getDecorView(), "Sign in");
        return (LoginFragment2) page(activity);
    }

    /**
     * Waits until the stub has recorded a code for this number before typing it. The wait at the
     * end ends only once the client's state holds the signed-in info.
     */
    static void signIn(MainActivity activity, LoginFragment2 login, String phone) {
        login.phoneInput.setText(phone);
        clickText(activity.getWindow().getDecorView(), "Send code");
        waitUntil("code sent", () -> server.lastCode(phone) != null);
        login.codeInput.setText(server.lastCode(phone));
        clickText(activity.getWindow().getDecorView(), "Continue");
        waitUntil("signed in", () -> activity.appContainer.getApiClient().state.info != null);
    }

    @Test
    public void signInWithSmsCodeSendsTheParkedQuestion() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        activity.submitInput("will it rain", "ai");
        idle();
        // A question sent while signed out is parked, and the login page opens with this toast.
        assertEquals("Sign in to ask AI", ShadowToast.getTextOfLatestToast());
        LoginFragment2 login = (LoginFragment2) page(activity);

        clickLink(root, "Terms of Service");
        // The Terms link starts a browser intent, which is consumed here, so the next started
        // activity read later is the AI one.
        assertEquals("https://app.example/terms/", shadowOf(activity).getNextStartedActivity().getStringExtra(URL_EXTRA));

        signIn(activity, login, "+1 555 0100 2000");
        idle();
        assertFalse(page(activity) instanceof LoginFragment2);
        assertTrue(sessionStored());
        Intent ai = shadowOf(activity).getNextStartedActivity();
        // After sign-in the parked question is sent: its text is in the opened URL.
        assertTrue(ai.getStringExtra(URL_EXTRA).contains("rain"));
    }

    @Test
    public void signInErrorsShowTheirMessages() throws Exception {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        LoginFragment2 login = openForm(activity);
        long sent = count("/auth/code");
        // A five-digit input fails local validation: a toast shows and no /auth/code request is
        // made.
        login.phoneInput.setText("12345");
        clickText(root, "Send code");
        assertEquals("Enter a valid phone number or email address.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("/auth/code"));

        String phone = "+1 555 0100 2001";
        login.phoneInput.setText(phone);
        clickText(root, "Send code");
        waitUntil("code sent", () -> server.lastCode(phone) != null);
        idle();
        // After a send, the button is disabled and a 60-second countdown is shown.
        assertTrue(texts(root).contains("60 s"));
        assertFalse(login.sendCodeButton.isEnabled());
        String code = server.lastCode(phone);
        // Moving the stub's clock 301 seconds ahead makes it reject the code as expired, and the
        // form then clears the code field.
        server.advanceClock(301);
        login.codeInput.setText(code);
        clickText(root, "Continue");
        waitUntil("expired code", () -> !login.viewModel.verifying);
        assertEquals("The code has expired. Request a new one.", ShadowToast.getTextOfLatestToast());
        assertEquals("", login.codeInput.getText().toString());

        // With the server stopped, verification fails as a network error. The finally block
        // restarts it so later tests have a server even if an assertion fails.
        server.stop();
        try {
            login.codeInput.setText(code);
            clickText(root, "Continue");
            waitUntil("network error", () -> !login.viewModel.verifying);
            assertEquals("Network error. Check your connection and try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            server = StubServer.start(443);
        }
        // None of the failed attempts leaves the client signed in.
        assertNull(activity.appContainer.getApiClient().state.info);
    }

    @Test
    public void accountPageShowsTheProfileAndLogsOut() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        signIn(activity, openForm(activity), "+1 555 0100 3000");
        clickText(root, "Me");
        // The avatar counts as loaded once some visible ImageView holds a BitmapDrawable, fetched
        // from the avatar host.
        waitUntil("avatar", () -> find(root, v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) != null);
        assertTrue(count("cdn.avatars.example") > 0);

        // The label includes two spaces and the single right angle quote U+203A exactly.
        clickText(root, "View account  \u203a");
        waitUntil("profile", () -> texts(root).contains("Sign-ins"));
        assertTrue(texts(root).containsAll(List.of("User 3000", "+1 555 0100 3000", "1")));
        long me = count("/auth/me");
        clickText(root, "State");
        // Tapping State makes the page fetch /auth/me again, which is seen as a rise in the count.
        waitUntil("refresh", () -> count("/auth/me") > me);

        long logouts = count("/auth/logout");
        clickText(root, "Log out");
        assertEquals("You will need a new code to sign in again.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Once confirmed, logout is sent and the state, access token and stored session are all
        // cleared.
        confirm();
        waitUntil("logout sent", () -> count("/auth/logout") > logouts);
        assertNull(activity.appContainer.getApiClient().state.info);
        assertNull(activity.appContainer.getApiClient().accessToken);
        assertFalse(sessionStored());
        assertFalse(page(activity) instanceof LoginFragment);
    }

    @Test
    public void deleteAccountAndExpiredToken() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        View root = activity.getWindow().getDecorView();
        VerificationClient client = activity.appContainer.getApiClient();
        String phone = "+1 555 0100 4000";
        signIn(activity, openForm(activity), phone);
        activity.showAccountPage();
        idle();
        clickText(root, "Delete account");
        confirm();
        waitUntil("deleted", () -> client.state.info == null);
        // Deletion removes the user on the stub server as well as locally.
        assertNull(server.user(phone));
        assertFalse(sessionStored());

        signIn(activity, openForm(activity), phone);
        // Moving the server clock 31 days ahead makes it reject the token. Opening the account
        // page then signs the client out, clears the token and stored session, and shows Back.
        server.advanceClock(31L * 86400);
        activity.showAccountPage();
        waitUntil("signed out", () -> client.state.info == null);
        assertNull(client.accessToken);
        assertFalse(sessionStored());
        waitUntil("account page shows the error", () -> texts(root).contains("Back"));
    }

    /** The auth client restores its session, stored encrypted, at the next start. */
    @Test
    public void storedSessionIsRestoredAtStart() {
        giveConsent();
        MainActivity activity = startMain(null).get();
        signIn(activity, openForm(activity), "+1 555 0100 5000");
        VerificationClient before = activity.appContainer.getApiClient();
        String token = before.accessToken;
        String stored = context().getSharedPreferences("aib_native_session", 0).getString("https://api.browser.example", "");
        // The token must not appear verbatim in the stored text.
        assertEquals(-1, stored.indexOf(token));

        // A new process: the client is built again and the next start reads the stored session.
        activity.finish();
        // Clearing the cached client makes getApiClient build a new one, which reads the stored
        // session as a new process would.
        activity.appContainer.apiClient = null;
        MainActivity restarted = startMain(null).get();
        VerificationClient after = restarted.appContainer.getApiClient();
        waitUntil("restored", () -> after.state.info != null);
        assertEquals(token, after.accessToken);
        assertEquals("+1 555 0100 5000", after.state.info.address);
    }
}
