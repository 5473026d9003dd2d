/*
 * Packs the arguments of one of two deferred jobs into one Runnable, and kind chooses which job
 * run performs. Kinds 0 and 1 write an encrypted session through a VerificationClient's token
 * store on the calling thread, then pass the outcome to the client's scheduler as a
 * SessionUpdateTask. Any other kind applies a loaded site list to a SiteListViewModel's LiveData.
 * The untyped fields are cast differently for each kind, so each constructor must be paired with
 * the kinds its argument types match.
 */
package app.auth;

import app.data.BookmarkStore;
import app.data.ContactInfo;
import app.startpage.SiteListState;
import app.startpage.SiteListViewModel;

import java.util.List;
import java.util.function.Consumer;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target, arg, text, listener, callback;
    public final long id;

    /**
     * Always sets kind 2, so run takes the default branch. A null repository, sites, offline or
     * failed argument later means the current state value is kept.
     */
    public DeferredTask(SiteListViewModel viewModel, long id, BookmarkStore repository, List sites, Boolean offline, Boolean failed) {
        kind = 2;
        this.target = viewModel;
        this.id = id;
        this.arg = repository;
        this.text = sites;
        this.listener = offline;
        this.callback = failed;
    }

    /**
     * kind should be 0 or 1 here. Any other value sends run into the site-list branch, whose casts
     * would fail on these argument types.
     */
    public DeferredTask(VerificationClient target, String arg, long id, String text, ContactInfo listener, Consumer callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.id = id;
        this.text = text;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                VerificationClient client = (VerificationClient) target;
                String request = (String) arg;
                String message = (String) text;
                ContactInfo contact = (ContactInfo) listener;
                ResultConsumer consumer = (ResultConsumer) callback;
                // sent stays false when the write throws. The exception is swallowed so the
                // follow-up task is still scheduled and carries the outcome through this flag.
                boolean sent = false;
                try {
                    client.tokenStore.writeEncryptedSession(request);
                    sent = true;
                } catch (Exception ignored) {
                }
                // Kind 0 passes SessionUpdateTask kind 1, and kind 1 passes kind 0; apart from
                // that the two branches are identical.
                client.scheduler.execute(new SessionUpdateTask(client, id, message, sent, contact, consumer, 1));
            }
            case 1 -> {
                VerificationClient client = (VerificationClient) target;
                String request = (String) arg;
                String message = (String) text;
                ContactInfo contact = (ContactInfo) listener;
                ResultConsumer consumer = (ResultConsumer) callback;
                boolean sent = false;
                try {
                    client.tokenStore.writeEncryptedSession(request);
                    sent = true;
                } catch (Exception ignored) {
                }
                client.scheduler.execute(new SessionUpdateTask(client, id, message, sent, contact, consumer, 0));
            }
            default -> {
                SiteListViewModel viewModel = (SiteListViewModel) target;
                BookmarkStore repository = (BookmarkStore) arg;
                List sites = (List) text;
                Boolean offline = (Boolean) listener;
                Boolean failed = (Boolean) callback;
                androidx.lifecycle.MutableLiveData stateLiveData = viewModel.stateLiveData;
                // Results tagged with a version other than the view model's current one are
                // dropped, so an earlier load that finishes late cannot overwrite newer state.
                if (id == viewModel.version) {
                    SiteListState current = (SiteListState) stateLiveData.getValue();
                    // refreshState counts loads in flight. Decrementing it and testing for more
                    // than zero keeps loadingActive true while other loads remain; for example, 2
                    // becomes 1 and loading stays on.
                    viewModel.loadingActive = --viewModel.refreshState > 0;
                    stateLiveData.setValue(new SiteListState(repository == null ? current.repository : repository, sites == null ? current.sites : sites, viewModel.loadingActive, offline == null ? current.offline : offline, failed == null ? current.failed : failed));
                }
            }
        }
    }
}
