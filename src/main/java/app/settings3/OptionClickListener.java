/*
 * Dialog click handler whose mode picks between two unrelated jobs, with owner, extra and value
 * cast to different types in each mode. Mode 0 backs the reset-delay choice dialog: it maps the
 * tapped row to a ResetDelay and saves it in the app lock preferences under the store's lock, then
 * refreshes the settings screen or shows an error toast. Any other mode starts a background site
 * action for a bookmark controller, but only if the controller still shows the same page and is
 * idle.
 */
package app.settings3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.applock.AppLockConfig;
import app.applock.AppLockStore;
import app.applock.ResetDelay;
import app.auth.AppContainer;
import app.auth.SiteActionHandler;
import app.browser.BookmarkController;
import app.callbacks.ResultCallback;
import app.storage.StorageHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class OptionClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;

    public final Object owner;
    public final Object extra;
    public final Serializable value;

    public OptionClickListener(Object owner, Object extra, Serializable value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.extra = extra;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int index) {
        switch (mode) {
            case 0:
                SettingsFragment fragment = (SettingsFragment) owner;
                AppContainer container = (AppContainer) extra;
                String[] values = (String[]) value;
                // The row index points into the same values array the dialog labels were built
                // from, so row 1 of {"30m","2h","1d"} selects the key "2h".
                String key = values[index];
                container.getClass();

                ResetDelay target = null;
                // Linear search by key; an unknown key leaves target null, and the save is then
                // reported as failed.
                for (ResetDelay delayValue : ResetDelay.values()) {
                    if (delayValue.key.equals(key)) {
                        target = delayValue;
                        break;
                    }
                }

                boolean success;
                if (target == null) {
                    success = false;
                } else {
                    AppLockStore store = ((app.di.AppContainer) container.diContainer).appLockStore();
                    // The expiry check, the read and the write all happen under the store's
                    // monitor, so no other holder of that lock can change the state between them.
                    synchronized (store) {
                        store.resetIfExpired();
                        AppLockConfig config = store.readStatus();
                        SharedPreferences.Editor editor = store.preferences.edit().putString("reset_delay", target.key);
                        // A pending reset time is moved to now plus the new delay; with no pending
                        // reset only the delay key changes. Example: now 1000 and delay 7200000
                        // give 7201000.
                        if (config.resetAtMs != null) {
                            long now = ((Number) store.clock.invoke()).longValue();
                            long delay = target.millis;
                            // Saturates at Long.MAX_VALUE instead of overflowing.
                            editor.putLong("reset_at_ms",
                                    now <= Long.MAX_VALUE - delay ? now + delay : Long.MAX_VALUE);
                        }

                        success = editor.commit();
                    }
                }

                if (success) {
                    dialog.dismiss();
                    fragment.refreshContent();
                } else {
                    fragment.showPinError();
                }

                break;
            default:

                BookmarkController controller = (BookmarkController) owner;
                String url = (String) extra;
                String title = (String) value;
                // Skips stale clicks: the action runs only if the controller still holds this url
                // and title and no request is in flight.
                if (Objects.equals(controller.url, url) && Objects.equals(controller.title, title) && !controller.loading) {
                    controller.loading = true;
                    TextView chromeTitleView = controller.chrome.titleView;
                    chromeTitleView.setText("");
                    chromeTitleView.setVisibility(View.GONE);
                    controller.refreshUi();
                    StorageHelper storageHelper = controller.executor;
                    HashSet<String> titles = new HashSet<>(1);
                    Objects.requireNonNull(title);
                    if (!titles.add(title)) {
                        throw new IllegalArgumentException("duplicate element: " + title);
                    }
                    Set<String> titleSet = Collections.unmodifiableSet(titles);
                    // Each submission takes a fresh request number from requestCount.
                    ResultCallback resultCallback = new ResultCallback(controller, ++controller.requestCount, true);
                    storageHelper.getClass();
                    storageHelper.submitTask(new SiteActionHandler(storageHelper, new HashSet<>(titleSet)), resultCallback);

                }
        }
    }
}
