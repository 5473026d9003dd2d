/*
 * Finishes a logout queued by BackgroundTask kind 1, and does nothing at all, not even calling
 * back, when the version has moved on.
 */
package app.auth;

import app.data.Challenge;
import app.data.Status2;
import java.util.function.Consumer;

/** Applies the result of clearing the stored session and reports it. */
public final class LogoutTask implements Runnable {
    public final VerificationClient manager;
    public final long requestId;
    public final boolean storageOk;
    public final Consumer<Status2> callback;
    public final String token;

    public LogoutTask(
            VerificationClient manager,
            long requestId,
            boolean storageOk,
            Consumer<Status2> callback,
            String token) {
        this.manager = manager;
        this.requestId = requestId;
        this.storageOk = storageOk;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public final void run() {
        VerificationClient current = manager;
        if (requestId == current.version) {
            if (!storageOk) {
                // A failed clear keeps the account and token and reports STORAGE.
                current.updateState(new Challenge(current.state.info, false, "STORAGE"));
                callback.accept(Status2.of("STORAGE"));
                return;
            }
            current.accessToken = null;
            current.updateState(new Challenge(null, false, ""));
            // Success is reported before the server call is made, and the call's response is
            // discarded by the NoOpConsumer.
            callback.accept(new Status2(0, "", ""));
            String headerToken = token;
            // A null token means no server logout is sent.
            if (headerToken != null) {
                current.httpClient.request(
                        "logout",
                        "{}",
                        headerToken,
                        new NoOpConsumer(0));
            }
        }
    }
}
