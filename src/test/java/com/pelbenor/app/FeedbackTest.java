/*
 * Tests the feedback form under Me. Fields are found by their view tags, filled and submitted, and
 * the result is read from the message view. openFeedback resets the stub server first, so each
 * test reads only its own entries from server.feedback(). sendsFeedback checks how the sent fields
 * are trimmed and normalized; eachErrorIsShown goes through each local check and then the server's
 * rate limit.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DeviceIdentifiers;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import sdk.helper.SdkUtils;

/** Me, Feedback: the form is checked, sent to /superapi/v2/feedback, and the answer shown. */
public class FeedbackTest extends AppTest {
    static View openFeedback() {
        server.reset();
        View root = MeTest.openMe().getWindow().getDecorView();
        clickText(root, "Feedback");
        return root;
    }

    static String submit(View root, String title, String content, String contact) {
        ((EditText) root.findViewWithTag("feedback.title")).setText(title);
        ((EditText) root.findViewWithTag("feedback.content")).setText(content);
        ((EditText) root.findViewWithTag("feedback.contact")).setText(contact);
        // submit reads the message after a single idle. Local checks answer by then, while server
        // answers need a waitUntil.
        root.findViewWithTag("feedback.submit").performClick();
        idle();
        return message(root);
    }

    static String message(View root) {
        return ((TextView) root.findViewWithTag("feedback.message")).getText().toString();
    }

    @Test
    public void sendsFeedback() {
        View root = openFeedback();
        // The spaces around the title are removed and the CRLF in the content becomes LF, as the
        // asserts below show.
        submit(root, " Crash on start ", "It closes\r\nat once", "me@example.com");
        waitUntil("thanks", () -> message(root).equals("Thank you, your feedback was sent"));
        Map<String, Object> sent = server.feedback().get(0);
        assertEquals("app_feedback", sent.get("scene"));
        assertEquals("me", sent.get("sub_scene"));
        assertEquals("Crash on start", sent.get("title"));
        assertEquals("It closes\nat once", sent.get("content"));
        // A contact containing @ is sent in an extra map with contact type email.
        assertEquals(Map.of("contact", "me@example.com", "contact_type", "email"), sent.get("extra"));
        assertTrue(texts(root).contains("Back"));
        // After success, the field container is hidden and a Back control shows.
        assertEquals(View.GONE, ((View) root.findViewWithTag("feedback.title").getParent()).getVisibility());
    }

    @Test
    public void eachErrorIsShown() throws Exception {
        View root = openFeedback();
        // 201 and 5001 characters, which the form refuses as too long.
        String longTitle = "t".repeat(201);
        String longContent = "c".repeat(5001);
        assertEquals("Enter a title", submit(root, "  ", "text", ""));
        assertEquals("The title is too long", submit(root, longTitle, "text", ""));
        // Content made of only a newline counts as empty.
        assertEquals("Enter the content", submit(root, "Title", "\n", ""));
        assertEquals("The content is too long", submit(root, "Title", longContent, ""));
        assertEquals("Enter a valid email or phone number", submit(root, "Title", "text", "me@example"));
        // None of the refused forms reached the server.
        assertTrue(server.feedback().isEmpty());

        // the server's rate limit (five a minute per device) after five sent elsewhere
        for (int i = 0; i < 5; i++) {
            // Five requests sent straight through SdkUtils with this device's id use up the
            // allowance named above, so the form's next send is refused.
            SdkUtils.requestWithFallback("/superapi/v2/feedback", 15_000, 3, new JSONObject()
                    .put("scene", "app_feedback").put("title", "t").put("content", "c")
                    .put("device_id", DeviceIdentifiers.getOrCreateDeviceId()));
        }
        submit(root, "Title", "text", "+1 555 0100");
        waitUntil("rate limited", () -> message(root).equals("Too many messages, try again later"));
        // A refused send keeps the typed title and the Submit button.
        assertEquals("Title", ((EditText) root.findViewWithTag("feedback.title")).getText().toString());
        assertTrue(texts(root).contains("Submit"));
    }
}
