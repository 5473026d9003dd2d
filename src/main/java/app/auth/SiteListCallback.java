/*
 * Collects history pages into SiteEntry records one page at a time. Each completion converts the
 * page's items. It then either chains the next page load from the returned cursor, using a fresh
 * callback that shares the same list and cancel flag, or reports the accumulated list. Any load
 * error, or any item whose URL has no authority, ends the whole walk with onFailure.
 */
package app.auth;

import app.data.ResultCallback;
import app.data.SiteEntry;
import app.history2.HistoryItem;
import app.history2.HistoryPage;
import app.history2.HistoryPageLoader;
import app.history2.HistoryStore;
import app.ui.support.MultiHandler;
import validation.AppUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

public final class SiteListCallback implements BiConsumer<HistoryPage, Throwable> {
    public final MultiHandler session;
    public final AtomicBoolean cancelled;
    public final ResultCallback callback;
    public final ArrayList<SiteEntry> sites;

    public SiteListCallback(MultiHandler session, AtomicBoolean cancelled, ResultCallback callback, ArrayList<SiteEntry> sites) {
        this.session = session;
        this.cancelled = cancelled;
        this.callback = callback;
        this.sites = sites;
    }

    @Override
    public void accept(HistoryPage page, Throwable error) {
        // A cancelled walk stops silently and calls neither onSuccess nor onFailure.
        if (cancelled.get()) return;
        if (error != null) {
            callback.onFailure();
            return;
        }
        try {
            for (HistoryItem item : page.items) {
                // URI.create throws IllegalArgumentException on a malformed URL, and the catch
                // below treats that the same as a missing authority.
                URI link = URI.create(item.url);
                String host = link.getRawAuthority();
                if (host == null) throw new IllegalArgumentException("Missing site identity");
                // The host is lowercased with Locale.ROOT so the result does not depend on the
                // device language; for example, Example.COM becomes example.com.
                sites.add(new SiteEntry(item.id, item.url, item.title, host.toLowerCase(Locale.ROOT), item.visitedAtMs));
            }
        } catch (IllegalArgumentException ignored) {
            callback.onFailure();
            return;
        }
        String next = page.nextCursor;
        if (next != null) {
            // Cancellation is checked again before chaining, so no further page load starts after
            // the flag is set.
            if (cancelled.get()) return;
            MultiHandler handler = session;
            HistoryStore store = (HistoryStore) handler.target;
            AppUtils.supplyAsync(store.executor, new HistoryPageLoader(100, store, next)).whenComplete(new SiteListCallback(handler, cancelled, callback, sites));
        } else {
            callback.onSuccess(sites);
        }
    }
}
