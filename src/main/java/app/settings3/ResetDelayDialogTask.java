/*
 * Runnable that a settings row runs on tap; it holds the labels, keys and current selection
 * captured by refreshContent, and passes the container and key array to a mode 0
 * OptionClickListener that handles the choice.
 */
package app.settings3;

import com.pelbenor.app.R;

import android.content.Context;

import app.auth.AppContainer;
import androidx.appcompat.app.AlertDialog;

// Shows a single-choice dialog for picking the lock reset delay.
public final class ResetDelayDialogTask
        implements Runnable {
    public final SettingsFragment fragment;

    public final Context context;
    public final String[] labels;
    public final int selectedIndex;
    public final AppContainer container;
    public final String[] values;


    public ResetDelayDialogTask(SettingsFragment fragment, Context context, String[] labels, int selectedIndex, AppContainer container, String[] values) {
        this.fragment = fragment;
        this.context = context;
        this.labels = labels;
        this.selectedIndex = selectedIndex;
        this.container = container;
        this.values = values;
    }

    @Override
    public final void run() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_lock_reset_delay);

        final SettingsFragment fragment = this.fragment;
        OptionClickListener listener = new OptionClickListener(fragment, container, values, 0);

        // A selectedIndex of -1 shows the list with no row checked.
        builder.setSingleChoiceItems(labels, selectedIndex, listener);
        builder.setNegativeButton(R.string.common_cancel_button, null);
        // Keeping the dialog on the fragment lets onDestroyView dismiss it.
        fragment.dialog = builder.show();

    }


}
