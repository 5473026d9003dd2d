/*
 * Handles clicks in list or option dialogs for four screens, with kind choosing the branch and
 * target and payload cast to fit it. Kind 0 saves the chosen language and recreates the activity.
 * Kinds 1 and 2 check the fragment's list state, cancel any earlier request, publish a new state
 * and start a background job for the clicked item's id. Any other kind runs a history-store task,
 * either store-wide or for one entry. The history branches allow only one task at a time through
 * the view model's pending flag.
 */
package app.pelbenor;

import app.auth.AppContainer;
import app.auth.BackgroundTask;
import app.auth.CompletionConsumer;
import app.auth.FlagCanceller;
import app.auth.MatchIdPredicate;
import app.auth.SiteActionHandler;
import app.data.ItemStatus;
import app.data.SavedSite;
import app.data.SiteEntry;
import download.ui.DownloadListFragment;
import download.ui.ListState;
import download.ui.DownloadViewModel;
import download.ui.ItemIdPredicate;
import app.history.HistoryFragment;
import app.history.SitesViewModel;
import app.history2.HistoryStore;
import app.history2.UrlActionTask;
import app.sites.SavedSitesFragment;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;
import validation.AppUtils;

import config.AppConfigStore;

import locale.LanguageCodes;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

// Dialog click handler shared by several screens; kind selects the action.
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * 0 means a NativeMainActivity with a String[] of languages, 1 a SavedSitesFragment with a
     * SavedSite, 2 a DownloadListFragment with an ItemStatus, and any other value a
     * HistoryFragment with a SiteEntry; a mismatched pair fails at the casts with
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DialogClickHandler(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * which is the clicked item's position; only kind 0 reads it.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0: {
                NativeMainActivity activity = (NativeMainActivity) target;
                String[] languages = (String[]) payload;
                AppContainer container = activity.appContainer.prefsStore;
                // For example which 2 picks languages[2]; a position outside the array would
                // throw.
                String selectedLanguage = languages[which];
                AppConfigStore store = (AppConfigStore) container.diContainer.appConfigStoreLazy.getValue();
                store.getClass();
                Intrinsics.checkNotNullParameter(selectedLanguage, "value");
                // Because of short-circuit evaluation, a code not in LanguageCodes.supported never
                // reaches the preferences; commit() writes synchronously and returns whether it
                // succeeded, so the activity is recreated only once the value is stored.
                boolean saved = LanguageCodes.supported
                        .contains(selectedLanguage)
                        && store.preferences.edit().putString("languagePref", selectedLanguage).commit();
                if (saved) {
                    dialogInterface.dismiss();
                    activity.recreate();
                } else {
                    // On failure the dialog stays open so another language can be picked.
                    Toast.makeText(activity, R.string.common_error, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                SavedSitesFragment fragment = (SavedSitesFragment) target;
                SavedSite site = (SavedSite) payload;
                // A detached fragment ignores the click, so the view model is not touched after
                // the screen has gone.
                if (fragment.isAdded()) {
                    app.sites.ListState listState = fragment.viewModel;
                    String siteId = site.id;
                    MutableLiveData state = listState.uiState;
                    ListState currentState = (ListState) state.getValue();
                    // Runs only when none of the three busy flags is set and at least one current
                    // item satisfies the id predicate, meaning the site is still listed.
                    if (!currentState.removing && !currentState.loading && !currentState.refreshing && !currentState.items.stream().noneMatch(new MatchIdPredicate(1, siteId))) {
                        // Any earlier task is cancelled before a new one starts.
                        FlagCanceller canceller = listState.currentTask;
                        if (canceller != null) {
                            canceller.cancel();
                        }

                        // Each submission gets a new version number.
                        listState.requestVersion++;
                        // Publishes a new state with the same items and only the fourth flag set,
                        // before the background work starts.
                        state.setValue(new ListState(currentState.items, false, false, true, false));
                        StorageHelper helper = listState.storage;
                        Set singleton = Collections.singleton(siteId);
                        // The callback holds the state from before this click.
                        StorageHelper callback = new StorageHelper(listState, currentState, 5, false);
                        helper.getClass();
                        // Copies the one-element singleton into a mutable HashSet before handing
                        // it to the handler.
                        HashSet idSet = new HashSet(singleton);
                        // The handle from submitTask is kept in actionTask.
                        listState.actionTask = helper.submitTask(new SiteActionHandler(helper, idSet), callback);
                    }
                }
                return;
            }
            case 2: {
                DownloadListFragment fragment = (DownloadListFragment) target;
                ItemStatus item = (ItemStatus) payload;
                // As in kind 1, a detached fragment ignores the click.
                if (fragment.isAdded()) {
                    DownloadViewModel viewModel = fragment.viewModel;
                    long itemId = item.id;
                    MutableLiveData state = viewModel.state;
                    ListState currentState = (ListState) state.getValue();
                    // Unlike kind 1, this check does not read the loading flag.
                    if (!currentState.removing && !currentState.refreshing && !currentState.items.stream().noneMatch(new ItemIdPredicate(itemId))) {
                        FlagCanceller canceller = viewModel.currentRequest;
                        if (canceller != null) {
                            canceller.cancel();
                        }

                        // Each request gets a new id.
                        viewModel.requestId++;
                        state.setValue(new ListState(currentState.items, false, false, true, false));
                        StorageHelper helper = viewModel.executorProvider;
                        StorageHelper callback = new StorageHelper(viewModel, currentState, 8, false);
                        helper.getClass();
                        // The same flag goes to the background task and to the canceller stored in
                        // nextRequest, so cancelling the handle sets the flag the task sees.
                        AtomicBoolean cancelled = new AtomicBoolean();
                        ((Executor) helper.secondary).execute(new BackgroundTask(helper, itemId, cancelled, callback, 2));
                        viewModel.nextRequest = new FlagCanceller(15, cancelled);
                    }
                }
                return;
            }
            // Reached for every kind other than 0, 1 and 2.
            default: {
                HistoryFragment fragment = (HistoryFragment) target;
                SiteEntry entry = (SiteEntry) payload;
                fragment.getClass();
                MultiHandler callback = new MultiHandler(9, fragment);
                SitesViewModel viewModel = fragment.viewModel;
                // A null entry runs the store-wide TaskSupplier kind 3, and a non-null one runs
                // UrlActionTask for its id.
                if (entry == null) {
                    // pending limits the screen to one history task: while it is set, a second
                    // click fails at once through callback.onFailure instead of queuing.
                    if (viewModel.pending) {
                        callback.onFailure();
                    } else {
                        // Set before the task starts, so a click that arrives during the task sees
                        // the guard.
                        viewModel.pending = true;
                        MultiHandler repository = viewModel.repository;
                        StorageHelper result = new StorageHelper(viewModel, callback, 10, false);
                        HistoryStore store = (HistoryStore) repository.target;
                        // The task runs on the store's own executor, not on the calling thread.
                        CompletableFuture future = AppUtils.runAsync(store.executor, new TaskSupplier(3, store));
                        AtomicBoolean cancelled = new AtomicBoolean();
                        // whenComplete fires on success and on exceptional completion alike, so
                        // the result handler is reached either way.
                        future.whenComplete(new CompletionConsumer(cancelled, result, 2));
                    }
                } else if (viewModel.pending) {
                    callback.onFailure();
                } else {
                    viewModel.pending = true;
                    MultiHandler repository = viewModel.repository;
                    String entryId = entry.id;
                    StorageHelper result = new StorageHelper(viewModel, callback, 10, false);
                    HistoryStore store = (HistoryStore) repository.target;
                    store.getClass();
                    // A null id throws here, before any work is submitted.
                    Intrinsics.checkNotNullParameter(entryId, "id");
                    CompletableFuture future = AppUtils.runAsync(store.executor, new UrlActionTask(entryId, store));
                    AtomicBoolean cancelled = new AtomicBoolean();
                    future.whenComplete(new CompletionConsumer(cancelled, result, 2));
                }
                return;
            }
        }
    }
}
