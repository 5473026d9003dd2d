/*
 * Turns a session-request ApiResponse into changes on the shared VerificationClient, and acts only
 * when requestId still equals manager.version. Kinds 0 and 1 check the error code, the data fields
 * and the account channel. They report any failure to the ResultConsumer and pass the serialized
 * data to a DeferredTask on manager.executor. The other kind records a server error, installs the
 * refreshed account and queues its storage rewrite, or, on UNAUTHORIZED or TOKEN_EXPIRED, advances
 * the version and queues removal of the stored session.
 */
package app.auth;

import app.api.ApiResponse;
import app.data.Challenge;
import app.data.ContactInfo;
import app.data.Status2;
import java.util.function.Consumer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles responses of session requests. Kinds 0 and 1 store a newly issued session,
 * any other kind refreshes the signed-in account.
 */
public final class AuthCallback implements Consumer {
    /**
     * kind picks the branch. Kinds 0 and 1 expect a ResultConsumer as target and differ only in
     * the kind handed to DeferredTask. Any other kind expects the session token as a String.
     */
    public final int kind;
    public final VerificationClient manager;
    /**
     * Value of manager.version when the request was issued; if version has moved on since, a later
     * request or logout has superseded this one.
     */
    public final long requestId;
    public final Object target;

    public AuthCallback(VerificationClient manager, long requestId, Object target, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.requestId = requestId;
        this.target = target;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0: {
                ResultConsumer callback = (ResultConsumer) target;
                ApiResponse response = (ApiResponse) o;
                // A superseded response goes to handleLogoutResult and the caller gets CANCELLED;
                // pending is not touched on this path.
                if (requestId != manager.version) {
                    manager.handleLogoutResult(response);
                    callback.accept(Status2.of("CANCELLED"));
                    return;
                }
                String errorCode = VerificationClient.errorCodeOf(response);
                // A non-empty code ends the request: pending is cleared and the code is passed to
                // the caller unchanged.
                if (!errorCode.isEmpty()) {
                    manager.pending = false;
                    callback.accept(Status2.of(errorCode));
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.body).getJSONObject("data");
                    String token = VerificationClient.requireString("token", data);
                    // The returned expiresAt is discarded here; the field still travels inside the
                    // serialized data below.
                    VerificationClient.requireString("expiresAt", data);
                    ContactInfo account = VerificationClient.parseAccount(data.getJSONObject("user"));
                    // A user whose type differs from manager.channel is thrown as a JSONException,
                    // so it is reported as MALFORMED just like unparseable JSON.
                    if (!account.type.equals(manager.channel)) {
                        throw new JSONException("Channel mismatch");
                    }
                    // The whole data object is serialized, so token, expiresAt and user stay
                    // together; AuthResultTask parses a session with the same token and user keys.
                    String sessionJson = data.toString();
                    // Unlike the error paths, pending stays set here; the queued task gets
                    // requestId along with token, account and callback.
                    manager.executor.execute(new DeferredTask(
                            manager, sessionJson, requestId, token, account, callback, 1));
                } catch (JSONException ignored) {
                    manager.pending = false;
                    callback.accept(Status2.of("MALFORMED"));
                }
                return;
            }
            case 1: {
                ResultConsumer callback = (ResultConsumer) target;
                ApiResponse response = (ApiResponse) o;
                if (requestId != manager.version) {
                    manager.handleLogoutResult(response);
                    callback.accept(Status2.of("CANCELLED"));
                    return;
                }
                String errorCode = VerificationClient.errorCodeOf(response);
                if (!errorCode.isEmpty()) {
                    manager.pending = false;
                    callback.accept(Status2.of(errorCode));
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response.body).getJSONObject("data");
                    String token = VerificationClient.requireString("token", data);
                    VerificationClient.requireString("expiresAt", data);
                    ContactInfo account = VerificationClient.parseAccount(data.getJSONObject("user"));
                    if (!account.type.equals(manager.channel)) {
                        throw new JSONException("Channel mismatch");
                    }
                    String sessionJson = data.toString();
                    manager.executor.execute(new DeferredTask(
                            manager, sessionJson, requestId, token, account, callback, 0));
                } catch (JSONException ignored) {
                    manager.pending = false;
                    callback.accept(Status2.of("MALFORMED"));
                }
                return;
            }
            default: {
                String token = (String) target;
                ApiResponse response = (ApiResponse) o;
                if (requestId == manager.version) {
                    String errorCode = VerificationClient.errorCodeOf(response);
                    if (!errorCode.equals("UNAUTHORIZED") && !errorCode.equals("TOKEN_EXPIRED")) {
                        if (!errorCode.isEmpty()) {
                            manager.updateState(new Challenge(manager.state.info, false, errorCode));
                        } else {
                            try {
                                JSONObject user = new JSONObject(response.body)
                                        .getJSONObject("data")
                                        .getJSONObject("user");
                                // State is updated before the storage rewrite is queued, so the
                                // refreshed account applies even if that rewrite fails.
                                manager.updateState(new Challenge(
                                        VerificationClient.parseAccount(user), false, ""));
                                // The five-argument constructor with kind 0 puts the token in
                                // payload and the user JSON in target, matching what
                                // BackgroundTask kind 0 reads.
                                manager.executor.execute(new BackgroundTask(
                                        manager, requestId, token, user.toString(), 0));
                            } catch (JSONException ignored) {
                                manager.updateState(new Challenge(manager.state.info, false, "MALFORMED"));
                            }
                        }
                    } else {
                        // The session is no longer accepted: drop it locally.
                        NoOpConsumer ignore = new NoOpConsumer(1);
                        // Advancing the version invalidates every pending result tagged with the
                        // old one; for example version 7 becomes 8, and a login response still
                        // tagged 7 then takes the CANCELLED path.
                        long next = manager.version = 1L + manager.version;
                        // The token is captured for LogoutTask, which sends a server logout with
                        // it when it is not null.
                        String currentToken = manager.accessToken;
                        manager.pending = false;
                        // The four-argument constructor always builds kind 1, which clears storage
                        // and then runs LogoutTask; the NoOpConsumer discards the status it
                        // reports.
                        manager.executor.execute(new BackgroundTask(manager, next, ignore, currentToken));
                    }
                }
                return;
            }
        }
    }
}
