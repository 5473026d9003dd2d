/*
 * Loads and publishes start page data. loadSites() cancels earlier work, bumps the version,
 * republishes the current state as loading and starts its requests, each reporting to a
 * SiteLoadCallback tagged with the version at start. The two remote queries run only when forced
 * or when the last ones are at least a minute old, while the handler request runs every time.
 * Results come back through postLoad(), which queues a DeferredTask carrying that version on the
 * executor passed in. cancelPending() is shared by reloads, fragment teardown and onCleared().
 */
package app.startpage;

import app.pelbenor.ClockSource;
import app.pelbenor.MainThreadExecutor;
import app.pelbenor.MultiTypeAdapter;
import app.auth.BackgroundTask2;
import app.auth.DeferredTask;
import app.auth.FlagCanceller;
import app.auth.JsonContentCache;
import app.data.BookmarkStore;
import app.data.DiscoverySource;
import app.ui.support.MultiHandler;

import callbacks2.Cancellable;
import callbacks2.TaskExecutor;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SiteListViewModel extends ViewModel {
    public final DiscoverySource repository;
    public final MultiHandler handler;
    public final MultiTypeAdapter gateway;
    public final TaskExecutor executor;
    public final ClockSource clock;
    public final MutableLiveData stateLiveData;
    /**
     * Cancellation handles for every request the current load started; cancelPending() calls and
     * then empties them.
     */
    public final ArrayList cancelables;
    /**
     * Incremented on each cancel, so a callback holding an older value belongs to a superseded
     * load.
     */
    public long version;
    public boolean loadingActive;
    public boolean reloadRequested;
    /**
     * Guard used by ConfirmClickListener so that only one store update runs at a time;
     * ReloadRunnable clears it.
     */
    public boolean refreshing;
    /**
     * 3 when this load includes the remote queries, 1 when it does not.
     */
    public int refreshState;
    /**
     * MIN_VALUE means no remote refresh has happened yet, which forces the remote queries on the
     * first load.
     */
    public long lastRefreshTime = Long.MIN_VALUE;
    public boolean networkDisabled;

    public SiteListViewModel(JsonContentCache jsonContentCache, MultiHandler multiHandler, MultiTypeAdapter multiTypeAdapter, MainThreadExecutor mainThreadExecutor) {
        ClockSource clockSource = new ClockSource(1);
        List emptyList = Collections.EMPTY_LIST;
        // The initial state is an empty store and an empty site list with loading set, so
        // observers show the loading text until the first result arrives.
        this.stateLiveData = new MutableLiveData(new SiteListState(new BookmarkStore(emptyList, emptyList, false, false, 0L), emptyList, true, false, false));
        this.cancelables = new ArrayList();
        this.repository = jsonContentCache;
        this.handler = multiHandler;
        this.gateway = multiTypeAdapter;
        this.executor = mainThreadExecutor;
        this.clock = clockSource;
    }

    public static void postLoad(SiteListViewModel siteListViewModel, long j, BookmarkStore bookmarkStore, ArrayList arrayList, Boolean bool, Boolean bool2) {
        // Results from the request callbacks are not applied directly; they are wrapped with their
        // version and queued on the MainThreadExecutor passed in.
        siteListViewModel.executor.execute(new DeferredTask(siteListViewModel, j, bookmarkStore, arrayList, bool, bool2));
    }

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        cancelPending();
    }

    public final void cancelPending() {
        this.loadingActive = false;
        this.version++;
        ArrayList arrayList = this.cancelables;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((Cancellable) it.next()).cancel();
        }
        arrayList.clear();
    }

    public final void loadSites(boolean z) {
        boolean z2;
        ClockSource clockSource = this.clock;
        // Remote sources are queried when forced or at most once a minute.
        if (z || this.lastRefreshTime == Long.MIN_VALUE || SystemClock.elapsedRealtime() - this.lastRefreshTime >= 60000) {
            // E.g. last refresh at 100000 ms and now 130000 ms gives 30000, under 60000, so an
            // unforced load skips the remote queries; at 160000 ms they run again.
            z2 = true;
        } else {
            z2 = false;
        }
        // Cancelling first invalidates the previous load, and the version read next is the one
        // this load's callbacks carry.
        cancelPending();
        long j = this.version;
        this.refreshState = z2 ? 3 : 1;
        this.loadingActive = true;
        this.reloadRequested = false;
        MutableLiveData liveData = this.stateLiveData;
        SiteListState siteListState = (SiteListState) liveData.getValue();
        // Republishes the previous data with loading set, so its sites and flags stay visible
        // while new results arrive.
        liveData.setValue(new SiteListState(siteListState.repository, siteListState.sites, true, siteListState.offline, siteListState.failed));
        ArrayList arrayList = this.cancelables;
        if (z2) {
            clockSource.getClass();
            // The refresh time is recorded when the queries start, not when they finish.
            this.lastRefreshTime = SystemClock.elapsedRealtime();
            SiteLoadCallback siteLoadCallback = new SiteLoadCallback(this, j, 0);
            JsonContentCache jsonContentCache = (JsonContentCache) this.repository;
            jsonContentCache.getClass();
            AtomicBoolean atomicBoolean = new AtomicBoolean();
            JsonContentCache.EXECUTOR.execute(new BackgroundTask2(jsonContentCache, atomicBoolean, siteLoadCallback, 5));
            // Each background task has its own flag, and the FlagCanceller stored here is what
            // cancelPending() uses to stop it.
            arrayList.add(new FlagCanceller(5, atomicBoolean));
            SiteLoadCallback siteLoadCallback2 = new SiteLoadCallback(this, j, 1);
            jsonContentCache.getClass();
            AtomicBoolean atomicBoolean2 = new AtomicBoolean();
            JsonContentCache.EXECUTOR.execute(new BackgroundTask2(jsonContentCache, atomicBoolean2, siteLoadCallback2, 6));
            arrayList.add(new FlagCanceller(6, atomicBoolean2));
        }
        SiteLoadCallback siteLoadCallback3 = new SiteLoadCallback(this, j, 2);
        // The handler request is made on every load, forced or not, and its cancellable is kept
        // with the others.
        arrayList.add(this.handler.requestAsync(siteLoadCallback3));
    }
}
