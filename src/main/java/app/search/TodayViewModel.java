/*
 * Runs the today feed's loads and publishes their combined result as a FeedState on stateLive.
 * refresh starts a repository request and a snapshot read, each with a FeedCallback carrying the
 * new epoch. Unless a fallback load is already running or a compact-mode recommendations fetch
 * happened within 60 seconds, it also starts a fallback load tagged with a new requestId.
 * cancelAll advances both counters and cancels every stored job except pendingJob, which only
 * onCleared stops. setState publishes a state only when it differs from the current one.
 */
package app.search;

import app.pelbenor.ClockSource;
import app.pelbenor.MultiTypeAdapter;
import app.pelbenor.MainThreadExecutor;
import app.pelbenor.TaskSupplier;

import app.auth.CancelAction;
import app.auth.CompletionConsumer;
import app.auth.FlagCanceller;
import app.auth.BackgroundTask2;
import app.auth.TodayCache;
import app.auth.WriteCallback;
import app.auth.LongExtractor;

import app.api.CancellableRequest;
import app.data.Snapshot;
import app.data.ErrorRecorder;
import app.history2.CommonFileStore;
import app.ui.support.MultiHandler;
import callbacks2.TaskExecutor;

import validation.AppUtils;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TodayViewModel extends ViewModel {
    public final MultiHandler repository;
    public final MultiTypeAdapter api;
    public final TaskExecutor mainExecutor;
    public final MutableLiveData stateLive;
    /**
     * Advanced by refresh and cancelAll; the callbacks of one refresh carry the value that was
     * current when it began.
     */
    public long epoch;
    /**
     * Advanced by fetchFallback and cancelAll; deliverResults ignores any result whose id no
     * longer matches.
     */
    public long requestId;
    public final TodayCache scheduler;
    public FlagCanceller pendingJob;
    public FlagCanceller todayJob;
    public FlagCanceller refreshJob;
    public CancelAction recommendJob;
    public FlagCanceller fallbackJob;
    public ArrayList pendingSites;
    public Snapshot pendingResponse;
    /**
     * The elapsedRealtime of the last compact-mode recommendations fetch; Long.MIN_VALUE means
     * none, which disables refresh's 60-second check.
     */
    public long throttle;
    public boolean loading;
    /**
     * Set by fetchFallback and cleared by cancelAll; while it is true, refresh starts no further
     * fallback load.
     */
    public boolean fetching;
    public boolean compactMode;
    public boolean pendingRefresh;
    public boolean settled;
    public final ClockSource lastFetchTime2;


    public TodayViewModel(MultiHandler repository, MultiTypeAdapter api, TodayCache scheduler, MainThreadExecutor mainExecutor) {
        ClockSource clockSource = new ClockSource(1);

        // Starts with empty lists, phase 1 and sourceKind 1, so the first getValue already returns
        // a FeedState for the casts below.
        this.stateLive = new MutableLiveData(new FeedState(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), 1, 1));
        this.throttle = Long.MIN_VALUE;
        this.repository = repository;
        this.api = api;
        this.scheduler = scheduler;
        this.mainExecutor = mainExecutor;
        this.lastFetchTime2 = clockSource;
    }

    /**
     * Does nothing until both pendingSites and pendingResponse are set. Then it clears loading and
     * publishes phase 2, with the sorted response items as primaryItems and pendingSites as
     * pendingItems, keeping filteredItems and sourceKind.
     */
    public static void mergeResponse(TodayViewModel m) {
        if (m.pendingSites != null && m.pendingResponse != null) {
            m.loading = false;
            FeedState fs = (FeedState) m.stateLive.getValue();
            List sorted = new ArrayList(m.pendingResponse.items);
            // Sorts ascending by the extracted long key, with the second comparator breaking ties.
            sorted.sort(Comparator.comparingLong(new LongExtractor(1)).thenComparing(new ErrorRecorder(0)));
            // Math.min(Integer.MAX_VALUE, size) always equals size, so the whole sorted list is
            // kept.
            List recs = Collections.unmodifiableList(new ArrayList(sorted.subList(0, Math.min(Integer.MAX_VALUE, sorted.size()))));
            m.setState(new FeedState(recs, m.pendingSites, fs.filteredItems, 2, fs.sourceKind));
        }
    }

    /**
     * Starts the recommendations request with a kind-3 callback tagged with id; recommendJob keeps
     * the cancellation flag and the request, so cancelAll or fetchFallback can stop it.
     */
    public static void fetchRecommendations(TodayViewModel m, long id) {
        if (m.compactMode) {
            m.throttle = SystemClock.elapsedRealtime();
        }
        FeedCallback callback = new FeedCallback(m, id, 3);
        TodayCache cache = (TodayCache) m.scheduler;
        AtomicBoolean cancelled = new AtomicBoolean();
        // Each request takes a fresh generation number from the cache, which is handed to
        // WriteCallback along with the flag.
        long requestNumber = cache.generation.incrementAndGet();
        CancellableRequest request = cache.api.fetch("/api/v1/recommendations/today", new WriteCallback(cache, cancelled, requestNumber, callback));
        m.recommendJob = new CancelAction(cancelled, 1, request);
    }

    public static void deliverResults(TodayViewModel m, long id, List result, int sourceKind) {
        // Once fetchFallback or cancelAll has advanced requestId, results of earlier requests are
        // dropped here.
        if (id != m.requestId) return;
        FeedState fs = (FeedState) m.stateLive.getValue();
        m.setState(new FeedState(fs.primaryItems, fs.pendingItems, result, fs.phase, sourceKind));
    }

    /**
     * pendingJob is cancelled only here, so it outlives onPause's cancelAll and stops only when
     * the model is cleared.
     */
    @Override
    public void onCleared() {
        cancelAll();
        FlagCanceller fc = this.pendingJob;
        if (fc != null) fc.cancel();
    }

    public void cancelAll() {
        // The counters advance first, so ids already captured by callbacks stop matching even
        // before the jobs are cancelled.
        this.epoch++;
        this.requestId++;
        this.loading = false;
        this.fetching = false;
        FlagCanceller fc = this.todayJob;
        if (fc != null) fc.cancel();
        FlagCanceller fc2 = this.refreshJob;
        if (fc2 != null) fc2.cancel();
        CancelAction ca = this.recommendJob;
        if (ca != null) ca.cancel();
        FlagCanceller fc3 = this.fallbackJob;
        if (fc3 != null) fc3.cancel();
        // The fields are nulled so that a later cancel or refresh doesn't cancel the same jobs
        // again.
        this.todayJob = null;
        this.refreshJob = null;
        this.recommendJob = null;
        this.fallbackJob = null;
    }

    /**
     * Skipping equal states avoids observer calls when nothing changed; setValue must be called on
     * the main thread.
     */
    public void setState(FeedState state) {
        MutableLiveData liveData = this.stateLive;
        if (!state.equals(liveData.getValue())) {
            liveData.setValue(state);
        }
    }

    public void refresh() {
        this.loading = true;
        // id is captured once, so both callbacks of this run share the same epoch.
        long id = this.epoch + 1;
        this.epoch = id;
        FlagCanceller fc = this.todayJob;
        if (fc != null) fc.cancel();
        FlagCanceller fc2 = this.refreshJob;
        if (fc2 != null) fc2.cancel();
        // Partial results of an earlier run are dropped, so mergeResponse cannot combine halves
        // from different runs.
        this.pendingSites = null;
        this.pendingResponse = null;
        FeedState fs = (FeedState) this.stateLive.getValue();
        // The rebuilt state equals the current one, so setState publishes nothing here.
        setState(new FeedState(fs.primaryItems, fs.pendingItems, fs.filteredItems, fs.phase, fs.sourceKind));
        this.todayJob = this.repository.requestAsync(new FeedCallback(this, id, 0));
        FeedCallback snapshotCallback = new FeedCallback(this, id, 1);
        AtomicBoolean cancelled = new AtomicBoolean();
        CommonFileStore store = (CommonFileStore) this.api.target;
        // The snapshot read runs on the store's executor. The flag given to CompletionConsumer is
        // the one refreshJob wraps, so cancelling that job sets it.
        AppUtils.supplyAsync(store.executor, new TaskSupplier(2, store)).whenComplete(new CompletionConsumer(cancelled, snapshotCallback, 1));
        this.refreshJob = new FlagCanceller(4, cancelled);
        if (!fetching) {
            if (this.throttle != Long.MIN_VALUE) {
                // Example: a compact-mode fetch 30000 ms ago gives 30000 < 60000, so refresh
                // returns without a fallback; at 60000 ms or later it proceeds.
                if (SystemClock.elapsedRealtime() - this.throttle < 60000) return;
            }
            fetchFallback();
        }
    }

    /**
     * Starts the fallback load. It cancels any recommendations or earlier fallback request,
     * publishes sourceKind 2 in compact mode or 1 otherwise, and runs BackgroundTask2 on the
     * shared TodayCache.executor with a kind-2 callback.
     */
    public void fetchFallback() {
        this.fetching = true;
        long id = this.requestId + 1;
        this.requestId = id;
        CancelAction ca = this.recommendJob;
        if (ca != null) ca.cancel();
        FlagCanceller fc = this.fallbackJob;
        if (fc != null) fc.cancel();
        FeedState fs = (FeedState) this.stateLive.getValue();
        setState(new FeedState(fs.primaryItems, fs.pendingItems, fs.filteredItems, fs.phase, compactMode ? 2 : 1));
        FeedCallback callback = new FeedCallback(this, id, 2);
        TodayCache cache = (TodayCache) this.scheduler;
        AtomicBoolean cancelled = new AtomicBoolean();
        TodayCache.executor.execute(new BackgroundTask2(cache, cancelled, callback, 0));
        this.fallbackJob = new FlagCanceller(2, cancelled);
    }
}
