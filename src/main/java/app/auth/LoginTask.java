/*
 * Runs one of several deferred steps chosen by kind; each constructor fills the same five slots in
 * a different arrangement, and run() casts them back. Kind 0 passes a finished disk read to the
 * DiskCache behind a CatalogImageListener. Kind 1 serves artwork from the bootstrap JSON and then
 * fetches a fresh copy. Kinds 2 and 3 parse a downloaded discovery or explore body, cache it and
 * deliver it. Every other kind, which the sign-in constructor sets to 4, turns a Google sign-in
 * result into a verification request on the login view model, or into an error state, a log line
 * or a toast.
 */
package app.auth;

import com.pelbenor.app.R;

import android.util.Base64;
import android.util.Log;

import app.pelbenor.ActionChip;
import app.pelbenor.MultiTypeAdapter;
import app.data.BookmarkStore;
import app.data.Payload;
import app.data.Status2;
import app.login.CodeSendResultConsumer;
import app.login.LoginFragment2;
import app.login.LoginViewModel;
import app.startpage.SiteLoadCallback;
import app.storage.StorageHelper;

import callbacks2.Cancellable;
import callbacks2.ResultListener;

import explore.ResultCallback;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.helper.SdkUtils;

public final class LoginTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Serializable input;
    public final Object callback;
    public final Object payload;

    // Completes a pending disk load
    public LoginTask(CatalogImageListener cache, String key, PendingEntry entry, byte[] bytes) {
        this.kind = 0;
        this.target = cache;
        this.input = key;
        this.callback = entry;
        this.payload = bytes;
    }

    // Delivers cached artwork, then requests the image
    public LoginTask(JsonContentCache cache, AtomicBoolean cancelled, String id, ResultListener callback) {
        this.kind = 1;
        this.target = cache;
        this.callback = cancelled;
        this.input = id;
        this.payload = callback;
    }

    // Handles a Google sign-in result
    public LoginTask(String status, StorageHelper helper, MultiTypeAdapter adapter, String detail) {
        this.kind = 4;
        this.input = status;
        this.target = helper;
        this.callback = adapter;
        this.payload = detail;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((DiskCache) ((CatalogImageListener) target).target).finishLoad((String) input, (PendingEntry) callback, (byte[]) payload);
                break;
            case 1:
                JsonContentCache cache2 = (JsonContentCache) target;
                AtomicBoolean cancelled = (AtomicBoolean) callback;
                String artworkId = (String) input;
                ResultListener result = (ResultListener) payload;
                // A cancel before start skips both the cached delivery and the network fetch.
                if (!cancelled.get()) {
                    byte[] data = null;
                    QrSymbolDecoder legacy = cache2.legacyCache;
                    // A failure reading the bootstrap JSON, a missing artwork key or bad Base64
                    // leaves data null, so nothing is delivered from cache but the fetch still
                    // runs.
                    try {
                        JSONObject advanced = legacy.loadBootstrap();
                        if (advanced != null) {
                            // Flag 0 selects the default Base64 decoder; the id is looked up
                            // inside the artwork object.
                            data = Base64.decode(advanced.getJSONObject("artwork").getString(artworkId), 0);
                        }
                    } catch (Exception ignored) {}
                    // The cached bytes go out first, so the listener can get a result before the
                    // network replies.
                    if (data != null && !cancelled.get()) {
                        result.onResult(data);
                    }
                    if (!cancelled.get()) {
                        // The id is URL-encoded into the query, and the new listener also receives
                        // the cached bytes, which may be null.
                        cache2.config.fetch("/api/v1/content-image?id=" + SdkUtils.urlEncode(artworkId), new CatalogImageListener(cancelled, result, data, 1, false));
                    }
                }
                break;
            case 2:
                ActionChip chip2 = (ActionChip) target;
                AtomicBoolean cancelled2 = (AtomicBoolean) input;
                byte[] body = (byte[]) payload;
                SiteLoadCallback siteCb = (SiteLoadCallback) callback;
                if (!cancelled2.get()) {
                    try {
                        // Parsing comes first, so a malformed body throws into the catch below and
                        // reaches onFailure before anything is written to the cache file.
                        BookmarkStore parsed = JsonContentCache.parseDiscovery(body, false);
                        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                        // The body is written only when extra.source isn't "empty":
                        // {"extra":{"source":"empty"}} leaves the previous cache file in place,
                        // while a body with no extra object is written.
                        boolean isEmptyFlag = json.optJSONObject("extra") != null;
                        if (isEmptyFlag) {
                            JSONObject check = new JSONObject(new String(body, StandardCharsets.UTF_8));
                            isEmptyFlag = "empty".equals(check.getJSONObject("extra").optString("source"));
                        }
                        if (!isEmptyFlag) {
                            try {
                                JsonContentCache.writeAtomically(((JsonContentCache) chip2.store).cacheFile, body);
                            } catch (IOException ioE) { /* ok */ }
                        }
                        // Checked again because a cancel can arrive during parsing or the write.
                        if (!cancelled2.get()) {
                            siteCb.onResult(parsed);
                        }
                    } catch (Exception ex) {
                        chip2.onFailure();
                    }
                }
                break;
            case 3:
                ActionChip chip3 = (ActionChip) target;
                AtomicBoolean cancelled3 = (AtomicBoolean) input;
                byte[] body2 = (byte[]) payload;
                ResultCallback exploreCb = (ResultCallback) callback;
                if (!cancelled3.get()) {
                    try {
                        Payload parsed2 = ExploreCache.parseExplore(body2, false);
                        JSONObject json2 = new JSONObject(new String(body2, StandardCharsets.UTF_8));
                        JSONObject extra = json2.optJSONObject("extra");
                        // Same rule as kind 2: the cache write is skipped only when extra.source
                        // is "empty".
                        boolean isEmpty2 = extra != null && "empty".equals(extra.optString("source"));
                        if (!isEmpty2) {
                            try {
                                ExploreCache.writeCache((ExploreCache) chip3.store, body2);
                            } catch (IOException ioE) { /* ok */ }
                        }
                        if (!cancelled3.get()) {
                            exploreCb.onResult(parsed2);
                        }
                    } catch (Exception ex) {
                        chip3.onFailure();
                    }
                }
                break;
            // Reached for kind 4 and any kind outside 0 to 3; input is the sign-in status, and
            // storage holds the credential in primary and the value sent as photoUrl in secondary.
            default: {
                String status = (String) input;
                StorageHelper storage = (StorageHelper) target;
                MultiTypeAdapter adapter = (MultiTypeAdapter) callback;
                String detail = (String) payload;
                // Status "0" with a non-empty primary means a credential came back; every other
                // case falls through to the cancel, log and toast handling below.
                if ("0".equals(status) && storage != null) {
                    String primary = (String) storage.primary;
                    if (primary != null && !primary.isEmpty()) {
                        String credential = (String) storage.primary;
                        String profileImage = (String) storage.secondary;
                        // A detached fragment ends the task here with no state change.
                        if (!((LoginFragment2) adapter.target).isAdded()) {
                            return;
                        }
                        LoginViewModel vm = ((LoginFragment2) adapter.target).viewModel;
                        // A request starts only when no verification is running, the model allows
                        // submitting and the channel is email.
                        if (!vm.verifying && vm.canSubmit && "email".equals(vm.auth.channel) && credential != null) {
                            int len = credential.length();
                            int pos = 0;
                            // Scans by code point for the first non-whitespace character; if the
                            // credential is all whitespace, the loop ends and the
                            // INVALID_GOOGLE_TOKEN error follows.
                            while (pos < len) {
                                int cp = Character.codePointAt(credential, pos);
                                if (!Character.isWhitespace(cp)) {
                                    // Marks the model as verifying and clears the old error, then
                                    // publishes before sending so observers see the busy state.
                                    vm.verifying = true;
                                    vm.errorCode = "";
                                    vm.publishState();
                                    // The generation read now goes to the result consumer together
                                    // with the model.
                                    int gen = vm.requestGeneration;
                                    VerificationClient session = vm.auth;
                                    CodeSendResultConsumer resultCb = new CodeSendResultConsumer(vm, gen, 2);
                                    Cancellable job;
                                    // Only one request per session: while one is pending, this
                                    // call reports BUSY and stores a no-op job.
                                    if (session.pending) {
                                        resultCb.accept(Status2.of("BUSY"));
                                        job = new NoOpCancellable();
                                    } else {
                                        // pending is set before the request body is built; the
                                        // JSON failure path below clears it again.
                                        session.pending = true;
                                        AtomicBoolean flag = new AtomicBoolean(true);
                                        ResultConsumer guarded = new ResultConsumer(flag, resultCb, 2);
                                        // Each send increments version and passes the new value to
                                        // AuthCallback; for example, version 4 becomes 5, and this
                                        // request carries id 5.
                                        long requestId = session.version += 1L;
                                        String requestBody;
                                        try {
                                            JSONObject request = new JSONObject().put("channel", session.channel)
                                                    .put("idToken", credential);
                                            // photoUrl is trimmed and added only when it isn't
                                            // blank.
                                            if (profileImage != null && !profileImage.trim().isEmpty()) {
                                                request.put("photoUrl", profileImage.trim());
                                            }
                                            requestBody = request.toString();
                                        } catch (JSONException jsonE) {
                                            session.pending = false;
                                            resultCb.accept(Status2.of("MALFORMED"));
                                            job = new NoOpCancellable();
                                            vm.verifyJob = job;
                                            return;
                                        }
                                        // The guarded consumer wraps the result callback with the
                                        // flag, and the FlagCanceller below is built on that same
                                        // flag.
                                        session.httpClient.request("google", requestBody, null, new AuthCallback(session, requestId, guarded, 1));
                                        job = new FlagCanceller(1, flag);
                                    }
                                    // The model keeps the handle for the request just started or
                                    // rejected.
                                    vm.verifyJob = job;
                                    return;
                                }
                                pos += Character.charCount(cp);
                            }
                        }
                        // Reached when the model is busy or can't submit, the channel isn't email,
                        // or the credential is null or blank.
                        vm.errorCode = "INVALID_GOOGLE_TOKEN";
                        vm.publishState();
                        return;
                    }
                }
                // A cancelled sign-in ends quietly; other statuses, including "0" without a
                // credential, log a warning and show a toast.
                if ("CANCELLED".equals(status)) {
                    break;
                }
                Log.w("NativeLogin", "google " + status + " " + detail);
                LoginFragment2 frag = (LoginFragment2) adapter.target;
                if (frag.isAdded()) {
                    frag.showToast(frag.getString(R.string.google_login_unavailable));
                }
                break;
            }
        }
    }

    // Parses a downloaded payload and caches it; kind 2 is discovery, kind 3 is explore
    public LoginTask(ResultListener target, AtomicBoolean cancelled, byte[] data, ResultListener extra, int code) {
        this.kind = code;
        this.target = target;
        this.input = cancelled;
        this.payload = data;
        this.callback = extra;
    }
}
