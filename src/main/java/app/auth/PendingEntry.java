/*
 * Holds one in-flight load: every callback waiting on it, and its request.
 */
package app.auth;

import app.api.CancellableRequest;

import java.util.ArrayList;

public final class PendingEntry {
    public final ArrayList<OnceBytesCallback> callbacks = new ArrayList<>();

    public CancellableRequest request;
}
