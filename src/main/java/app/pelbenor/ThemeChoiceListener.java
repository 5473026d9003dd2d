/*
 * Handles taps in dialogs shown by the main activity, with kind choosing the action. Kind 0 saves
 * a dark or light theme choice and applies it to the app and this activity. Kind 1 posts a task
 * for the prefs store onto the main thread. Any other kind finishes this activity and those below
 * it with the same affinity.
 */
package app.pelbenor;

import app.auth.AppContainer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import app.tasks.TaskRunnable;
import app.ui.support.MultiHandler;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final NativeMainActivity activity;

    public ThemeChoiceListener(NativeMainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                NativeMainActivity activity = this.activity;
                AppContainer pref = activity.appContainer.prefsStore;
                String mode = "dark";
                // Item 0 means dark; every other index means light.
                if (which != 0) {
                    mode = "light";
                }
                pref.getClass();
                if (mode.equals("dark") || mode.equals("light")) {
                    SharedPreferences prefs = pref.preferences;
                    // commit writes synchronously and returns false on failure; then the dialog
                    // stays open and the failure toast below shows.
                    if (prefs.edit().putString("theme", mode).commit()) {
                        dialog.dismiss();
                        // 2 is MODE_NIGHT_YES and 1 is MODE_NIGHT_NO; the local setting applies
                        // the choice to this activity at once.
                        AppCompatDelegate.setDefaultNightMode(which == 0 ? 2 : 1);
                        int i = which == 0 ? 2 : 1;
                        activity.getDelegate().setLocalNightMode(i);
                        return;
                    }
                }
                Toast.makeText(activity, R.string.settings_message_failed, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                NativeMainActivity mainActivity = this.activity;
                AppContainer units = mainActivity.appContainer.prefsStore;
                MultiHandler pendingFor = new MultiHandler(2, mainActivity);
                units.getClass();
                // Posting defers the task until after this click callback returns.
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(
                        units,
                        11,
                        pendingFor));
                return;
            default:
                this.activity.finishAffinity();
                return;
        }
    }
}
