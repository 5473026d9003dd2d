/*
 * Runs storage or download work by kind; the storage kinds act on manager.tokenStore, and kind 1
 * reports back through manager.scheduler with a LogoutTask. The four-argument constructor always
 * builds kind 1 with the callback in target and the token in payload. The five-argument one takes
 * the kind and stores payload and target as given, so kind 0 callers put the token in payload and
 * the user JSON in target.
 */
package app.auth;

import android.app.DownloadManager;
import android.content.Context;
import app.di.AppLog;
import app.storage.StorageHelper;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import org.json.JSONObject;

/**
 * Work run off the main thread: updating the stored account (kind 0), clearing the
 * stored session (kind 1) or removing a system download (any other kind).
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object owner;
    /**
     * For the storage kinds, the manager version the work was queued under; for the download kind,
     * the id passed to DownloadManager.remove.
     */
    public final long id;
    public final Object target;
    public final Serializable payload;

    public BackgroundTask(VerificationClient owner, long id, Consumer target, String payload) {
        this.kind = 1;
        this.owner = owner;
        this.id = id;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VerificationClient manager = (VerificationClient) owner;
                String token = (String) payload;
                String userJson = (String) target;
                if (id == manager.version) {
                    try {
                        String stored = manager.tokenStore.readEncryptedSession();
                        if (stored != null) {
                            JSONObject session = new JSONObject(stored);
                            // Only update the stored session that belongs to this token.
                            if (token.equals(session.optString("token"))) {
                                // Only the user object is replaced; the token and the other stored
                                // fields are written back unchanged.
                                session.put("user", new JSONObject(userJson));
                                manager.tokenStore.writeEncryptedSession(session.toString());
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 1: {
                VerificationClient manager = (VerificationClient) owner;
                Consumer callback = (Consumer) target;
                String token = (String) payload;
                boolean cleared = false;
                try {
                    // Storage is cleared without a version check; the id is compared only later,
                    // in LogoutTask.
                    manager.tokenStore.clearSession();
                    cleared = true;
                } catch (Exception ignored) {
                }
                manager.scheduler.execute(new LogoutTask(manager, id, cleared, callback, token));
                return;
            }
            default: {
                StorageHelper helper = (StorageHelper) owner;
                AtomicBoolean cancelled = (AtomicBoolean) payload;
                StorageHelper result = (StorageHelper) target;
                boolean removed = false;
                try {
                    // remove returns how many downloads it removed, so only exactly one counts; 0
                    // for an id that is already gone leads to onFailure.
                    removed = ((DownloadManager) ((Context) helper.primary).getSystemService("download"))
                            .remove(id) == 1;
                } catch (RuntimeException e) {
                    AppLog.logError("downloads", "remove", "SYSTEM_REJECTED", e);
                }
                // After cancellation neither onResult nor onFailure is called, even though the removal
                // itself may already have happened.
                if (!cancelled.get()) {
                    if (removed) {
                        result.onResult(null);
                    } else {
                        result.onFailure();
                    }
                }
                return;
            }
        }
    }

    /**
     * Parameter order is payload then target, the reverse of the four-argument constructor.
     */
    public BackgroundTask(Object owner, long id, Serializable payload, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
        this.payload = payload;
        this.target = target;
    }
}
