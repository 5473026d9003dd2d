package app.pelbenor;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.auth.ExploreCache;
import app.auth.JsonContentCache;
import app.auth.LoginTask;
import app.search.SearchFragment;
import app.tasks.TaskRunnable;

import callbacks2.ResultListener;

import com.pelbenor.app.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import validation.AppUtils;

/**
 * kind 3: a shortcut chip of the search screen (icon, title and subtitle in one row).
 * kind 0: joins the four catalog-cache clears of "clear cache"; when the last one reports, the
 * result goes to the adapter on the main thread (success only if every clear succeeded).
 * kinds 1 and 2: the response handler of a discovery (1) or explore (2) fetch; a body is parsed
 * and cached on the cache's executor, a failure delivers the cached feed, or failure without one.
 * There the callers pass the listener third (field counter) and the cached feed fourth (callback).
 */
public final class ActionChip implements ResultListener {
    public final int kind;
    public final Object store;
    public final AtomicBoolean flag;
    public final Object counter;
    public final Object callback;

    public Object root;
    public Object icon;
    public Object title;
    public Object subtitle;

    public ActionChip(Object store, AtomicBoolean flag, Object counter, Object callback, int kind) {
        this.kind = kind;
        this.store = store;
        this.flag = flag;
        this.counter = counter;
        this.callback = callback;
    }

    public ActionChip(Fragment fragment, Context context, int iconRes, String title, String subtitle) {
        this(fragment, null, null, null, 3);
        SearchFragment owner = (SearchFragment) fragment;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(owner.dp(12), 0, owner.dp(12), 0);
        row.setBackground(owner.roundedBackground(14, R.color.outline_variant));
        ImageView iconView = AppUtils.icon(context, iconRes, 22);
        row.addView(iconView, new LinearLayout.LayoutParams(owner.dp(22), owner.dp(22)));
        LinearLayout texts = AppUtils.verticalLayout(context);
        TextView titleView = AppUtils.textView(context, title, 14, R.color.text_primary, true);
        titleView.setSingleLine(true);
        TextView subtitleView = AppUtils.textView(context, subtitle, 12, R.color.text_tertiary, false);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        texts.addView(titleView);
        texts.addView(subtitleView);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        textParams.leftMargin = owner.dp(10);
        row.addView(texts, textParams);
        this.root = row;
        this.icon = iconView;
        this.title = titleView;
        this.subtitle = subtitleView;
    }

    /** kind 0: one cache clear has finished. */
    public void onComplete(boolean success) {
        if (!success) {
            flag.set(false);
        }
        if (((AtomicInteger) counter).decrementAndGet() == 0) {
            ((AppComponents) store).mainHandler.execute(new TaskRunnable(flag, 1, callback));
        }
    }

    /** kinds 1 and 2: the fetched body. */
    @Override
    public void onResult(Object result) {
        if (flag.get()) {
            return;
        }
        if (kind == 1) {
            JsonContentCache.EXECUTOR.execute(new LoginTask(this, flag, (byte[]) result, (ResultListener) counter, 2));
        } else {
            ExploreCache.executor.execute(new LoginTask(this, flag, (byte[]) result, (ResultListener) counter, 3));
        }
    }

    /** kinds 1 and 2: the fetch or its parse failed; the cached feed stands in when there is one. */
    @Override
    public void onFailure() {
        if (flag.get()) {
            return;
        }
        if (callback != null) {
            ((ResultListener) counter).onResult(callback);
        } else {
            ((ResultListener) counter).onFailure();
        }
    }
}
