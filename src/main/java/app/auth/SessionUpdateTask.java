/*
 * Finishes a login by installing the token and account on the VerificationClient; both kinds run
 * the same steps. When requestId no longer equals manager.version, the token is sent in a logout
 * request and the callback is not called. Otherwise pending is cleared and the outcome is reported
 * through the ResultConsumer.
 */
package app.auth;

import app.data.Challenge;
import app.data.ContactInfo;
import app.data.Status2;
import java.util.function.Consumer;

/**
 * Installs a newly stored session on the main thread. A stale or unsaved session is
 * logged out on the server again.
 */
public final class SessionUpdateTask implements Runnable {
    public final int kind;
    public final VerificationClient manager;
    public final long requestId;
    public final String token;
    /**
     * Whether the session was saved to storage; false means the token is logged out on the server
     * rather than installed.
     */
    public final boolean storageOk;
    public final ContactInfo account;
    public final Consumer callback;

    public SessionUpdateTask(
            VerificationClient manager,
            long requestId,
            String token,
            boolean storageOk,
            ContactInfo account,
            Consumer callback,
            int kind) {
        this.kind = kind;
        this.manager = manager;
        this.requestId = requestId;
        this.token = token;
        this.storageOk = storageOk;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VerificationClient current = manager;
                ResultConsumer result = (ResultConsumer) callback;
                // A stale token is never installed; pending and state stay as they are.
                if (requestId != current.version) {
                    current.httpClient.request("logout", "{}", token, new NoOpConsumer(0));
                } else {
                    current.pending = false;
                    Status2 status;
                    if (storageOk) {
                        // accessToken is set before updateState, so the token is in place when the
                        // new account is published.
                        current.accessToken = token;
                        current.updateState(new Challenge(account, false, ""));
                        status = new Status2(0, "", "");
                    } else {
                        // An unsaved session is not kept: accessToken and state stay unchanged and
                        // the caller gets STORAGE.
                        current.httpClient.request("logout", "{}", token, new NoOpConsumer(0));
                        status = Status2.of("STORAGE");
                    }
                    // The callback runs only after any state change above.
                    result.accept(status);
                }
                return;
            }
            default: {
                VerificationClient current = manager;
                ResultConsumer result = (ResultConsumer) callback;
                if (requestId != current.version) {
                    current.httpClient.request("logout", "{}", token, new NoOpConsumer(0));
                } else {
                    current.pending = false;
                    Status2 status;
                    if (storageOk) {
                        current.accessToken = token;
                        current.updateState(new Challenge(account, false, ""));
                        status = new Status2(0, "", "");
                    } else {
                        current.httpClient.request("logout", "{}", token, new NoOpConsumer(0));
                        status = Status2.of("STORAGE");
                    }
                    result.accept(status);
                }
                return;
            }
        }
    }
}
