/*
 * Keeps the current Challenge state and pushes every replacement to its registered listeners,
 * which get the current value at once when they subscribe. Static helpers turn an ApiResponse into
 * an error code and check JSON fields, rejecting missing, wrongly typed or empty values with
 * JSONException. fetchProfile sets the state's verified flag before requesting "me", so further
 * calls skip until the state is replaced. Requests go through ApiClient with callbacks that carry
 * the token and version seen at call time.
 */
package app.auth;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiResponse;
import app.pelbenor.MainThreadExecutor;
import app.data.Challenge;
import app.data.ContactInfo;
import app.storage.StorageHelper;
import callbacks2.TaskExecutor;

public final class VerificationClient {
    /**
     * Fixed channel written into every request body.
     */
    public final String channel = "sms";
    /**
     * Captured by fetchProfile and passed to AuthCallback as the version the request started
     * under.
     */
    public volatile long version;
    public final Executor executor;
    public final ApiClient httpClient;
    public final StorageHelper tokenStore;
    public Challenge state;
    public final TaskExecutor scheduler;
    public final ArrayList listeners = new ArrayList();
    public String accessToken;
    public boolean loading;
    public boolean pending;

    public VerificationClient(ApiClient apiClient, StorageHelper prefHelper, Executor executorService, MainThreadExecutor mainThreadExecutor) {
        this.state = new Challenge(null, false, "");
        this.httpClient = apiClient;
        this.tokenStore = prefHelper;
        this.executor = executorService;
        this.scheduler = mainThreadExecutor;
    }

    public static String sanitizeAvatarUrl(String url) {
        if (url == null) return "";
        String trimmed = url.trim();
        // Returns the trimmed URL only if it is 12 to 2048 characters long, starts with the avatar
        // CDN prefix, has only printable ASCII without spaces, and parses as a URI with no user
        // info and that exact host; any other input gives "".
        if (trimmed.length() < 12 || trimmed.length() > 2048) return "";
        if (!trimmed.startsWith("https://cdn.avatars.example/")) return "";
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // Rejects space, control characters and anything above '~', which covers all non-ASCII
            // text.
            if (c <= '\u0020' || c > '\u007e') return "";
        }
        try {
            final URI uri = new URI(trimmed);
            if (uri.getUserInfo() == null && uri.getHost() != null && uri.getHost().equalsIgnoreCase("cdn.avatars.example")) {
                return trimmed;
            }
        } catch (final URISyntaxException ignored) {
        }
        return "";
    }

    public static String errorCodeOf(ApiResponse response) {
        // Status 0 (or the HTTP client's -1 for a failed connection) means no HTTP response
        // arrived, so the body is not parsed.
        if (response.statusCode <= 0) return "NETWORK";
        try {
            String code = new JSONObject(response.body).getString("code");
            // Only a 2xx status with code SUCCESS gives ""; 500 with SUCCESS gives SERVER, any
            // other code is returned unchanged even on 200, and a body without a usable code gives
            // MALFORMED.
            return response.statusCode >= 200 && response.statusCode < 300 && code.equals("SUCCESS") ? "" : (code.equals("SUCCESS") ? "SERVER" : code);
        } catch (final JSONException ignored) {
            return "MALFORMED";
        }
    }

    public static ContactInfo parseAccount(JSONObject data) throws JSONException {
        String channel = requireString("channel", data);
        if (!channel.equals("sms") && !channel.equals("email")) throw new JSONException("Invalid channel");
        // id, identifier and createdAt must be non-empty strings and loginCount must be present;
        // nickname defaults to "" and the avatar URL is passed through sanitizeAvatarUrl.
        return new ContactInfo(requireString("id", data), channel, requireString("identifier", data), data.optString("nickname", ""), requireString("createdAt", data), data.getInt("loginCount"), sanitizeAvatarUrl(data.optString("avatarUrl", "")));
    }

    public static String requireString(String key, JSONObject json) throws JSONException {
        // JSONObject.get throws when the key is missing, so absent, non-string and empty values
        // all fail.
        Object value = json.get(key);
        if (!(value instanceof String)) throw new JSONException("Invalid field");
        String s = (String) value;
        if (s.isEmpty()) throw new JSONException("Invalid field");
        return s;
    }

    public final String buildRequestBody(String identifier, String code) {
        try {
            JSONObject json = new JSONObject();
            json.put("channel", channel);
            json.put("identifier", identifier);
            // A null code leaves the key out, giving a body with only channel and identifier.
            if (code != null) json.put("code", code);
            return json.toString();
        } catch (JSONException exception) {
            throw new IllegalArgumentException("Invalid input");
        }
    }

    public final CancelAction subscribe(Consumer listener) {
        // The list allows duplicates, so subscribing the same listener twice delivers each state
        // to it twice.
        listeners.add(listener);
        Challenge currentState = state;
        listener.accept(currentState);
        return new CancelAction(this, 0, listener);
    }

    public final void updateState(Challenge verificationState) {
        state = verificationState;
        // Iterates over a copy so a listener can subscribe or cancel during delivery without
        // disturbing the loop.
        Iterator iterator = new ArrayList(listeners).iterator();

        while (iterator.hasNext()) {
            Consumer listener = (Consumer) iterator.next();
            listener.accept(verificationState);
        }
    }

    public final void fetchProfile() {
        // Runs only with a token and while the verified flag is false.
        if (accessToken != null && !state.verified) {
            long expectedVersion = version;
            String currentToken = accessToken;
            updateState(new Challenge(state.info, true, ""));
            httpClient.request("me", null, currentToken, new AuthCallback(this, expectedVersion, currentToken, 2));
        }
    }

    public final void handleLogoutResult(ApiResponse responses) {
        String errorCode = errorCodeOf(responses);
        if (errorCode.isEmpty()) {
            try {
                // Ends the session whose token came back in the response.
                JSONObject data = new JSONObject(responses.body).getJSONObject("data");
                String newToken = requireString("token", data);
                httpClient.request("logout", "{}", newToken, new NoOpConsumer(0));
            } catch (JSONException ignored) {
            }
        }
    }

}
