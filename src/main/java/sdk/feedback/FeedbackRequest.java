package sdk.feedback;

import org.json.JSONObject;

/** One feedback submission for POST /superapi/v2/feedback; optional fields stay null. */
public final class FeedbackRequest {
    public final String scene;
    public String subScene;
    public final String title;
    public final String content;
    public String userId;
    public JSONObject extra;

    public FeedbackRequest(String scene, String title, String content) {
        this.scene = scene;
        this.title = title;
        this.content = content;
    }
}
