/*
 * Produces one page of stored history items as a HistoryPage, continuing from a cursor token when
 * one is given. invoke checks the requested size and reads the current state from the store. A
 * given token is decoded and matched against the store's session token, generation and revision
 * before its offset is used. invoke then slices the item list and, when items remain, encodes a
 * token pointing at the end of the slice. Every malformed, stale or mismatched token is reported
 * as INVALID_ARGUMENT.
 */
package app.history2;

import kotlin.collections.CollectionsKt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import sdk.helper.SdkUtils;
import validation.AppUtils;

public final class HistoryPageLoader implements Function0 {
    public final int pageSize;
    public final String pageToken;
    public final HistoryStore store;

    public HistoryPageLoader(int pageSize, HistoryStore store, String pageToken) {
        this.pageSize = pageSize;
        this.store = store;
        this.pageToken = pageToken;
    }

    @Override
    public Object invoke() {
        HistoryErrorCode historyErrorCode = HistoryErrorCode.INVALID_ARGUMENT;
        int size = this.pageSize;
        // Accepts sizes 1 through 100 only; 0 or 101 fails with INVALID_ARGUMENT before the store
        // is read.
        if (1 > size || size >= 101) {
            throw new HistoryException(historyErrorCode);
        }
        HistoryStore historyStore = this.store;
        HistoryState readState = historyStore.readState();
        long revision = readState.revision;
        List<HistoryItem> list = readState.items;
        String token = this.pageToken;
        int offset = 0;
        if (token != null) {
            JSONObject jSONObject = null;
            try {
                // 11 = URL_SAFE | NO_WRAP | NO_PADDING
                byte[] decoded = Base64.decode(token, 11);
                String text = new String(decoded, StandardCharsets.UTF_8);
                jSONObject = new JSONObject(text);
            } catch (Throwable unused) {
                throw new HistoryException(historyErrorCode);
            }
            if (!AppUtils.hasKeys(jSONObject, "sessionToken", "generation", "revision", "offset")) {
                throw new HistoryException(historyErrorCode);
            }
            String tokenSession;
            // A HistoryException from each field reader is rethrown as INVALID_ARGUMENT, so a bad
            // token never surfaces as DATA_CORRUPTED.
            try {
                tokenSession = SdkUtils.requireString("sessionToken", jSONObject);
            } catch (HistoryException unused2) {
                throw new HistoryException(historyErrorCode);
            }
            String tokenGeneration;
            try {
                tokenGeneration = SdkUtils.requireString("generation", jSONObject);
            } catch (HistoryException unused3) {
                throw new HistoryException(historyErrorCode);
            }
            long tokenRevision;
            try {
                tokenRevision = SdkUtils.getLong("revision", jSONObject);
            } catch (HistoryException unused4) {
                throw new HistoryException(historyErrorCode);
            }
            try {
                Object opt = jSONObject.opt("offset");
                // Only a value that JSONObject holds as an Integer counts as an offset; any other
                // type is treated like a missing one.
                Integer num = opt instanceof Integer ? (Integer) opt : null;
                if (num == null) {
                    SdkUtils.throwDataCorrupted();
                    throw null;
                }
                offset = num.intValue();
            } catch (HistoryException unused5) {
                throw new HistoryException(historyErrorCode);
            }
            if (!tokenSession.equals(historyStore.sessionToken)) {
                throw new HistoryException(historyErrorCode);
            }
            if (!tokenGeneration.equals(historyStore.generation.toString())) {
                throw new HistoryException(historyErrorCode);
            }
            // A token is rejected once the stored revision differs from the one it was issued at,
            // so an offset is never applied to a changed list.
            if (tokenRevision != revision) {
                throw new HistoryException(historyErrorCode);
            }
            // An offset equal to the list size is allowed and yields an empty page.
            if (offset < 0 || offset > list.size()) {
                throw new HistoryException(historyErrorCode);
            }
        }
        // Example: with 25 items and size 10, offset 10 gives min 20 and a next token with offset
        // 20; offset 20 gives min 25, five items and no token.
        int min = Math.min(offset + size, list.size());
        // toList copies the slice, so the page does not stay a view over the state's list.
        List<HistoryItem> page = CollectionsKt.toList(list.subList(offset, min));
        String nextToken = null;
        if (min < list.size()) {
            String json;
            try {
                // Uses the same four keys that invoke reads back, so a token it issues passes its
                // own checks while session, generation and revision stay unchanged.
                json = new JSONObject().put("sessionToken", historyStore.sessionToken).put("generation", historyStore.generation.toString()).put("revision", revision).put("offset", min).toString();
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            nextToken = Base64.encodeToString(bytes, 11);
        }
        return new HistoryPage(page, nextToken, revision);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
