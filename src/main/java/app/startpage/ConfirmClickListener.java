/*
 * Handles the two buttons of the site details dialog built by SiteActionRunnable. Mode 0 opens the
 * entry through the hosting NativeMainActivity; any other mode starts an asynchronous store update
 * for the entry's title and URL. The view model's refreshing flag acts as a guard, so a second
 * press while an update is running is reported as a failure at once instead of starting another.
 * The update runs on the store's executor, and its completion goes to a CompletionConsumer
 * together with a StorageHelper that wraps the view model and the handler.
 */
package app.startpage;

import app.pelbenor.MultiTypeAdapter;
import app.auth.CompletionConsumer;
import app.data.SiteEntry;
import app.history2.CommonFileStore;
import app.history2.StateUpdateTask;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;

import android.content.DialogInterface;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import validation.AppUtils;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick(); the dialog passes 0 for its open button and 1 for its pin
     * button.
     */
    public final int mode;
    public final SiteListFragment fragment;
    public final SiteEntry entry;

    public ConfirmClickListener(SiteListFragment siteListFragment, SiteEntry siteEntry, int mode) {
        this.mode = mode;
        this.fragment = siteListFragment;
        this.entry = siteEntry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                ((NativeMainActivity) this.fragment.requireActivity()).openLink(this.entry);
                return;
            default:
                SiteListFragment siteListFragment = this.fragment;
                SiteListViewModel siteListViewModel = siteListFragment.viewModel;
                MultiHandler multiHandler = new MultiHandler(7, siteListFragment);
                // If another update is still running, the request is turned down through the
                // handler's failure path and the store is never touched.
                if (siteListViewModel.refreshing) {
                    multiHandler.onFailure();
                    return;
                }
                // Set before the async work starts, so presses that arrive before completion hit
                // the guard above; ReloadRunnable clears it again.
                siteListViewModel.refreshing = true;
                MultiTypeAdapter multiTypeAdapter = siteListViewModel.gateway;
                SiteEntry siteEntry = this.entry;
                String str = siteEntry.url;
                String str2 = siteEntry.title;
                StorageHelper storageHelper = new StorageHelper(siteListViewModel, multiHandler, 7, false);
                CommonFileStore commonFileStore = (CommonFileStore) multiTypeAdapter.target;
                // getClass() only forces a null check, so a missing store throws
                // NullPointerException here before any task is queued.
                commonFileStore.getClass();
                CompletableFuture future = AppUtils.supplyAsync(commonFileStore.executor, new StateUpdateTask(commonFileStore, str2, str, 0));
                AtomicBoolean atomicBoolean = new AtomicBoolean();
                future.whenComplete(new CompletionConsumer(atomicBoolean, storageHelper, 0));
                return;
        }
    }
}
