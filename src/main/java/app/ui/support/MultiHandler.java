/*
 * Routes outcomes of async work back to UI objects, choosing behaviour by the kind code fixed at
 * construction and casting the untyped target to match. Failures and pin results become short
 * toasts, shown only while the activity is not finishing or the fragment is added. Other methods
 * start a history load, forward a token, open a normalized URL, or fan out four cache jobs.
 */
package app.ui.support;

import app.pelbenor.ActionChip;
import app.pelbenor.AppComponents;
import app.pelbenor.MultiCallback;
import app.pelbenor.MultiTypeAdapter;
import app.pelbenor.PermissionResultHandler;

import app.auth.BackgroundTask2;
import app.auth.DiskCache;
import app.auth.ExploreCache;
import app.auth.FlagCanceller;
import app.auth.JsonContentCache;
import app.auth.SiteListCallback;
import app.auth.TodayCache;

import app.data.ResultCallback;
import app.data.Token;

import app.history.HistoryFragment;
import app.history2.HistoryPageLoader;
import app.history2.HistoryStore;

import app.api.ResponseForwarder;

import app.browser.ActivityLaunchContext;
import app.browser.UrlOpenRunnable;

import app.browser.ui.LinksFragment;

import app.startpage.SiteListFragment;

import validation.AppUtils;

import callbacks2.ResultListener;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance serves one kind, and target must be the class that kind casts to, or the cast in
 * the called method throws ClassCastException.
 */
public final class MultiHandler implements ResultListener {
    /**
     * Selects the switch branch: 2, 7 and 9 have their own branches, and any other value falls to
     * the default.
     */
    public final int kind;
    public Object target;

    @Override
    public final void onFailure() {
        switch (kind) {
            case 2:
                Activity activity = (NativeMainActivity) target;
                // A finishing activity gets no toast, so the failure is dropped silently.
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, R.string.common_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case 7:
                Fragment siteListFragment = (SiteListFragment) target;
                // requireContext throws when the fragment is not attached, so the isAdded check
                // guards it.
                if (siteListFragment.isAdded()) {
                    Toast.makeText(siteListFragment.requireContext(), R.string.site_pin_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case 9:
                Fragment historyFragment = (HistoryFragment) target;
                if (historyFragment.isAdded()) {
                    Toast.makeText(historyFragment.requireContext(), R.string.common_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            // Any kind other than 2, 7 or 9 lands here, so target must be a LinksFragment.
            default:
                Fragment linksFragment = (LinksFragment) target;
                if (linksFragment.isAdded()) {
                    Toast.makeText(linksFragment.requireContext(), R.string.link_update_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
        }
    }

    public final FlagCanceller requestAsync(ResultCallback resultCallback) {
        // The flag is new and false, so the load below always starts; the same instance goes to
        // the completion callback and to the returned canceller.
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        ArrayList arrayList = new ArrayList();
        if (!atomicBoolean.get()) {
            HistoryStore historyStore = (HistoryStore) target;
            // HistoryPageLoader is given 100 and runs on the store's own executor.
            // SiteListCallback receives this handler, the flag, the caller's callback and the
            // list.
            AppUtils.runAsync(historyStore.executor, new HistoryPageLoader(100, historyStore, null)).whenComplete(new SiteListCallback(this, atomicBoolean, resultCallback, arrayList));
        }
        return new FlagCanceller(10, atomicBoolean);
    }

    public final void sendResult(String value, String extra) {
        ((ResponseForwarder) target).accept(new Token(0L, value == null ? "UNAVAILABLE" : value));
    }

    public final void normalizeUrlAsync(String url, boolean openFlag, PermissionResultHandler permissionResultHandler) {
        try {
            url = app.browser.UrlNormalizer.normalize(url);
        } catch (IllegalArgumentException e) {
            permissionResultHandler.complete(false);
            return;
        }
        ActivityLaunchContext activityLaunchContext = (ActivityLaunchContext) target;
        MultiCallback multiCallback = new MultiCallback(11, permissionResultHandler);
        // Handler.post returns false when the message cannot be queued, for example while the
        // looper is quitting. The callback then gets false directly, so the caller is still
        // answered.
        if (!activityLaunchContext.handler.post(new UrlOpenRunnable(url, multiCallback, activityLaunchContext, openFlag))) {
            multiCallback.invoke(Boolean.FALSE);
        }
    }

    @Override
    public final void onResult(Object obj) {
        switch (kind) {
            case 2:
                AppComponents appComponents = ((NativeMainActivity) target).appContainer;
                MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(0, this);
                // Starts at 4, matching the four BackgroundTask2 jobs submitted below, which all
                // share this counter and flag through one ActionChip.
                AtomicInteger atomicInteger = new AtomicInteger(4);
                AtomicBoolean atomicBoolean = new AtomicBoolean(true);
                ActionChip actionChip = new ActionChip(appComponents, atomicBoolean, atomicInteger, multiTypeAdapter, 0);
                JsonContentCache jsonContentCache = appComponents.contentStore;
                AtomicBoolean atomicBoolean2 = new AtomicBoolean();
                // Each job runs on its store's executor with its own new flag.
                JsonContentCache.EXECUTOR.execute(new BackgroundTask2(jsonContentCache, atomicBoolean2, actionChip, 7));
                ExploreCache exploreCache = appComponents.exploreStore;
                AtomicBoolean atomicBoolean3 = new AtomicBoolean();
                ExploreCache.executor.execute(new BackgroundTask2(exploreCache, atomicBoolean3, actionChip, 10));
                DiskCache diskCache = appComponents.siteIconStore;
                AtomicBoolean atomicBoolean4 = new AtomicBoolean();
                DiskCache.IO_EXECUTOR.execute(new BackgroundTask2(diskCache, atomicBoolean4, actionChip, 3));
                TodayCache todayCache = appComponents.todayStore;
                // The generation counter is bumped before the today job is queued.
                todayCache.generation.incrementAndGet();
                AtomicBoolean atomicBoolean5 = new AtomicBoolean();
                TodayCache.executor.execute(new BackgroundTask2(todayCache, atomicBoolean5, actionChip, 1));
                return;
            case 7:
                Fragment siteListFragment = (SiteListFragment) target;
                if (siteListFragment.isAdded()) {
                    Toast.makeText(siteListFragment.requireContext(), R.string.site_pinned, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            // Kind 9 and any other kind ignore success.
            case 9:
                return;
            default:
                return;
        }
    }

    /**
     * No checks are made here, so a kind and target that don't match fail only when a method casts
     * target.
     */
    public MultiHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

}
