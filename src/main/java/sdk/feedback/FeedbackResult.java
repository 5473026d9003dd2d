package sdk.feedback;

/** The answer to a feedback submission: the server's feedback id, or an error code and message. */
public final class FeedbackResult {
    public final long feedbackId;
    /** Null on success. */
    public final String errorCode;
    public final String message;

    public FeedbackResult(long feedbackId, String errorCode, String message) {
        this.feedbackId = feedbackId;
        this.errorCode = errorCode;
        this.message = message;
    }

    public static FeedbackResult error(String errorCode, String message) {
        return new FeedbackResult(0L, errorCode, message);
    }
}
