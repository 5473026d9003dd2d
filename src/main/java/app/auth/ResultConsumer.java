/*
 * Routes a result according to kind. Kind 1 treats it as an ApiResponse for a VerificationClient:
 * a non-empty error code goes to the callback; otherwise the client's version is bumped, pending
 * is cleared and a UI update is scheduled. Any other kind forwards a Status2 only while a shared
 * AtomicBoolean is set.
 */
package app.auth;

import app.api.ApiResponse;
import app.data.Status2;
import app.login.CodeSendResultConsumer;
import app.login.ToastResultConsumer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Object lock;
    public final Consumer next;

    public ResultConsumer(Object lock, Consumer next, int kind) {
        this.kind = kind;
        this.lock = lock;
        this.next = next;
    }

    @Override
    public void accept(Object raw) {
        switch (kind) {
            case 1 -> {
                VerificationClient client = (VerificationClient) lock;
                ToastResultConsumer callback = (ToastResultConsumer) next;
                String code = VerificationClient.errorCodeOf((ApiResponse) raw);
                if (!code.isEmpty()) {
                    callback.accept(Status2.of(code));
                    return;
                }
                // The new generation is stored on the client and passed to the UiUpdateTask; for
                // example, version 4 becomes 5 and the task carries 5.
                long generation = client.version + 1;
                client.version = generation;
                client.pending = false;
                client.executor.execute(new UiUpdateTask(client, generation, callback, 0));
            }
            default -> {
                AtomicBoolean active = (AtomicBoolean) lock;
                CodeSendResultConsumer callback = (CodeSendResultConsumer) next;
                Status2 status = (Status2) raw;
                // Once the flag is cleared, results that arrive later are dropped and never reach
                // the callback.
                if (active.get()) callback.accept(status);
            }
        }
    }
}
