/*
 * Applies a storage result to the VerificationClient only when requestId still equals
 * manager.version; results for an older version are dropped. Kind 0 follows the session clear
 * queued by UiUpdateTask kind 0 and holds a ToastResultConsumer. The other kind follows the read
 * done by StateRefreshTask kind 0 and holds the raw session string or null.
 */
package app.auth;

import app.data.Challenge;
import app.data.ContactInfo;
import app.data.Status2;
import app.login.ToastResultConsumer;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a storage result on the main thread: the outcome of clearing the session
 * (kind 0) or the session read from storage (any other kind).
 */
public final class AuthResultTask implements Runnable {
    public final int kind;
    public final VerificationClient manager;
    public final long requestId;
    /**
     * Its meaning flips with kind: for kind 0 true means the clear succeeded, for the other kind
     * true means the read failed.
     */
    public final boolean storageFlag;
    public final Object value;

    public AuthResultTask(
            VerificationClient manager,
            long requestId,
            boolean storageFlag,
            Object value,
            int kind) {
        this.kind = kind;
        this.manager = manager;
        this.requestId = requestId;
        this.storageFlag = storageFlag;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VerificationClient current = manager;
                boolean storageOk = storageFlag;
                ToastResultConsumer callback = (ToastResultConsumer) value;
                if (requestId == current.version) {
                    // On failure the account and token are kept, the state gets STORAGE, and the
                    // callback receives the same code.
                    if (!storageOk) {
                        current.updateState(new Challenge(current.state.info, false, "STORAGE"));
                        callback.accept(Status2.of("STORAGE"));
                    } else {
                        current.accessToken = null;
                        current.updateState(new Challenge(null, false, ""));
                        androidx.fragment.app.Fragment fragment = callback.fragment;
                        // Success does not call the callback; the activity step runs only while
                        // the fragment is attached, since requireActivity throws otherwise.
                        if (fragment.isAdded()) {
                            ((NativeMainActivity) fragment.requireActivity()).handlePendingAi();
                        }
                    }
                }
                return;
            }
            default: {
                VerificationClient current = manager;
                boolean readFailed = storageFlag;
                String rawSession = (String) value;
                if (requestId == current.version) {
                    if (readFailed) {
                        current.updateState(new Challenge(null, false, "STORAGE"));
                    } else if (rawSession == null) {
                        current.updateState(new Challenge(null, false, ""));
                    } else {
                        try {
                            JSONObject session = new JSONObject(rawSession);
                            ContactInfo account = VerificationClient.parseAccount(session.getJSONObject("user"));
                            // A channel mismatch is thrown as a JSONException and so is handled
                            // like a corrupt session: account cleared, STORAGE recorded.
                            if (!account.type.equals(current.channel)) {
                                throw new JSONException("Channel mismatch");
                            }
                            // accessToken is set before updateState, so the token is in place when
                            // the new account is published.
                            current.accessToken = VerificationClient.requireString("token", session);
                            current.updateState(new Challenge(account, false, ""));
                        } catch (JSONException ignored) {
                            current.updateState(new Challenge(null, false, "STORAGE"));
                        }
                    }
                }
                return;
            }
        }
    }
}
