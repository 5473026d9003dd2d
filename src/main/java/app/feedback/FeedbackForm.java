package app.feedback;

import java.util.regex.Pattern;

/**
 * The feedback form's text: title, content and contact (optional email or phone). Immutable; the
 * view model's state holds the current one. validationError() gives the error code that
 * MultiCallback shows (empty when the form can be sent).
 */
public final class FeedbackForm {
    public static final int MAX_TITLE = 200;
    public static final int MAX_CONTENT = 5000;
    public static final int MAX_CONTACT = 100;

    public static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    public static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9 ()-]{4,19}$");

    public final String title;
    public final String content;
    public final String contact;

    public FeedbackForm(String title, String content, String contact) {
        this.title = title;
        this.content = content;
        this.contact = contact;
    }

    /** Line ends become "\n" and the text is trimmed; null becomes "". */
    public static String normalize(String text) {
        if (text == null) return "";
        return text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }

    public final FeedbackForm normalized() {
        return new FeedbackForm(normalize(title), normalize(content), normalize(contact));
    }

    /** Lengths count code points, like the counter under the content field. */
    public final String validationError() {
        String t = normalize(title);
        String c = normalize(content);
        String k = normalize(contact);
        if (t.isEmpty()) return "TITLE_REQUIRED";
        if (t.codePointCount(0, t.length()) > MAX_TITLE) return "TITLE_LONG";
        if (c.isEmpty()) return "CONTENT_REQUIRED";
        if (c.codePointCount(0, c.length()) > MAX_CONTENT) return "CONTENT_LONG";
        if (!k.isEmpty() && (k.length() > MAX_CONTACT
                || !(k.contains("@") ? EMAIL.matcher(k).matches() : PHONE.matcher(k).matches()))) {
            return "CONTACT_INVALID";
        }
        return "";
    }
}
