/*
 * Immutable snapshot of the feedback screen: the form text, whether a send is in progress, the
 * retry wait and a message. Each change replaces the whole snapshot.
 */
package app.feedback;

public final class FeedbackState {
    public final FeedbackForm form;
    public final boolean sending;
    public final long retryAfter;
    public final String errorMessage;

    public FeedbackState(FeedbackForm form, boolean sending, long retryAfter, String errorMessage) {
        this.form = form;
        this.sending = sending;
        this.retryAfter = retryAfter;
        this.errorMessage = errorMessage;
    }
}
