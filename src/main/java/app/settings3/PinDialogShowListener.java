/*
 * Runs once the PIN dialog is shown and installs a mode 0 PinDialogClickListener on its save
 * button, passing both PIN fields.
 */
package app.settings3;

import android.content.DialogInterface;
import android.widget.EditText;

// Replaces the positive button's handler so the dialog only closes on a valid PIN.
public final class PinDialogShowListener
        implements DialogInterface.OnShowListener {
    public final SettingsFragment fragment;
    public final EditText pinField;
    public final EditText confirmField;

    public PinDialogShowListener(SettingsFragment fragment, EditText pinField, EditText confirmField) {
        this.fragment = fragment;
        this.pinField = pinField;
        this.confirmField = confirmField;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        SettingsFragment fragment = this.fragment;
        // Index -1 is DialogInterface.BUTTON_POSITIVE; the dialog's buttons exist only after it is
        // shown, which is why this happens in onShow.
        fragment.dialog.getButton(-1).setOnClickListener(new PinDialogClickListener(fragment, pinField, confirmField, 0));
    }
}
