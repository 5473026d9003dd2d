/*
 * Settings screen whose rows depend on the "screen" argument: "privacy", "lock", "about" or
 * "debug". onCreateView only builds an empty padded column; refreshContent fills it on every
 * onResume and after the PIN or reset-delay dialog saves a change, clearing old rows first. Rows
 * hand their taps to runnables such as ActionRunnable, BackgroundTask2 and ResetDelayDialogTask,
 * and the PIN and reset-delay dialogs are kept in the dialog field so onDestroyView can close
 * them.
 */
package app.settings3;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import locale.LocaleHelper;
import androidx.fragment.app.Fragment;

import app.applock.AppLockConfig;
import app.auth.AppContainer;
import app.auth.BackgroundTask2;
import androidx.appcompat.app.AlertDialog;
import app.data.PasswordInfo;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.Arrays;

import sdk.helper.SdkUtils;

import validation.AppUtils;

public final class SettingsFragment extends Fragment {
    /**
     * Null while there is no view; refreshContent does nothing then.
     */
    public LinearLayout content;
    /**
     * The most recently shown dialog; each new dialog replaces the reference.
     */
    public AlertDialog dialog;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Context context = this.requireContext();
        ScrollView scrollView = new ScrollView(context);
        this.content = AppUtils.createColumn(context);

        int padding = AppUtils.dp(context, 18.0F);
        this.content.setPadding(padding, padding, padding, padding);
        scrollView.addView(this.content);
        return scrollView;
    }

    @Override
    public final void onDestroyView() {
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        this.content = null;
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on resume makes the rows show the store's current state each time the screen
        // returns.
        this.refreshContent();
    }

    /**
     * The save button gets a null listener here because the real one is installed by
     * PinDialogShowListener once the dialog shows, so a wrong PIN leaves the dialog open.
     */
    public final void showPinSetupDialog() {
        EditText[] editTexts = new EditText[2];
        Context context = this.requireContext();
        LinearLayout column = AppUtils.createColumn(context);
        int padding = AppUtils.dp(context, 24.0F);
        column.setPadding(padding, 0, padding, 0);
        EditText pinField = new EditText(context);
        editTexts[0] = pinField;
        EditText confirmField = new EditText(context);
        editTexts[1] = confirmField;

        for (EditText field : editTexts) {
            field.setSingleLine();
            // Numeric password input.
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Each field accepts at most four characters, the PIN length the save handler
            // requires.
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            // Disabling state saving keeps typed PIN digits out of the saved view state.
            field.setSaveEnabled(false);
            column.addView(field);
        }

        pinField.setHint(R.string.app_lock_pin_hint);
        confirmField.setHint(R.string.app_lock_pin_confirm_hint);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_lock_set_pin);
        builder.setView(column);
        builder.setNegativeButton(R.string.common_cancel_button, null);
        builder.setPositiveButton(R.string.common_save, null);
        (this.dialog = builder.create()).setOnShowListener(new PinDialogShowListener(this, pinField, confirmField));
        this.dialog.show();
    }

    public final void showPinError() {
        // Dialog callbacks can arrive after the fragment is detached, when requireContext would
        // throw; the toast is skipped then.
        if (this.isAdded()) {
            Toast.makeText(this.requireContext(), R.string.common_error, Toast.LENGTH_SHORT).show();
        }

    }

    // Rebuilds the rows for the screen named by the "screen" argument.
    public final void refreshContent() {
        // Skips rebuilding when the view is gone or the activity reports it is not interactive.
        if (this.content != null && ((NativeMainActivity) this.requireActivity()).isInteractive()) {
            // Old rows are removed first so repeated refreshes do not stack duplicate rows.
            this.content.removeAllViews();
            Context context = this.requireContext();
            AppContainer container = ((NativeMainActivity) this.requireActivity()).appContainer.prefsStore;
            String screen = this.requireArguments().getString("screen");
            LinearLayout card = SdkUtils.createCard(context);
            this.content.addView(card);
            if ("privacy".equals(screen)) {
                AppLockConfig config = container.diContainer.appLockStore().getStatus();
                boolean hasPassword = config.hasPassword;
                String delayKey = config.resetDelay.key;

                String status = this.getString(hasPassword ? R.string.app_lock_pin_set : R.string.app_lock_pin_not_set);
                ActionRunnable target = new ActionRunnable(this, 0);

                SdkUtils.addSettingRow(card, R.drawable.ic_saved_sites, this.getString(R.string.privacy_app_lock), status, target);
            } else if ("lock".equals(screen)) {
                AppLockConfig config = container.diContainer.appLockStore().getStatus();
                boolean enabled = config.enabled;
                boolean hasPassword = config.hasPassword;
                String delayKey = config.resetDelay.key;

                // The row's state is copied into a PasswordInfo snapshot taken at refresh time.
                PasswordInfo passwordInfo = new PasswordInfo(enabled, hasPassword, delayKey);
                String status = this.getString(enabled ? R.string.status_on : R.string.status_off);
                BackgroundTask2 task = new BackgroundTask2(this, passwordInfo, container, 12);

                SdkUtils.addSettingRow(card, 0, this.getString(R.string.app_lock_switch), status, task);

                ActionRunnable runnable = new ActionRunnable(this, 1);
                SdkUtils.addSettingRow(card, 0, this.getString(R.string.app_lock_set_pin), (String) null, runnable);

                String[] values = new String[]{"30m", "2h", "1d"};
                String[] labels = new String[]{this.getString(R.string.delay_30m), this.getString(R.string.delay_2h), this.getString(R.string.delay_1d)};
                // indexOf gives -1 when the stored key is none of the three.
                int selectedIndex = Arrays.asList(values).indexOf(delayKey);

                ResetDelayDialogTask delayTask = new ResetDelayDialogTask(this, context, labels, selectedIndex, container, values);
                // The label index is clamped at 0, so an unmatched key shows the first label while
                // the dialog opens with no row checked; "1d" gives index 2 and the delay_1d label.
                SdkUtils.addSettingRow(card, 0, this.getString(R.string.app_lock_reset_delay), labels[Math.max(0, selectedIndex)], delayTask);

                // The note is added to the column below the card, not inside it.
                TextView note = AppUtils.createTextView(context, this.getString(R.string.app_lock_note), 13.0F, R.color.text_muted, false);
                note.setPadding(0, AppUtils.dp(context, 16.0F), 0, 0);
                this.content.addView(note);
            } else if ("about".equals(screen)) {
                // The product name comes from the locale-wrapped preferences context, as in
                // AboutFragment.
                String productName = LocaleHelper.wrap(container.context).getString(R.string.app_product_name);

                SdkUtils.addSettingRow(card, 0, productName, null, null);
                SdkUtils.addSettingRow(card, 0, this.getString(R.string.about_version), "1.3.22 (1032258)", null);
                SdkUtils.addSettingRow(card, 0, this.getString(R.string.about_channel), "default", null);
            } else {
                if ("debug".equals(screen)) {
                    // Throws NullPointerException if the container is missing; the debug screen
                    // adds no rows beyond the empty card.
                    container.getClass();
                }

            }
        }
    }
}
