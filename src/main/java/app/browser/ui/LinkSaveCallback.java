package app.browser.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.support.MultiHandler;

import callbacks2.ResultListener;

/**
 * Outcome of a link save from the add/edit dialog (DialogClickListener kind 0). A saved link
 * closes the keyboard and the dialog; a failed save shows the links failure toast and enables the
 * save button again, so the user can retry.
 */
public final class LinkSaveCallback
        implements ResultListener {

    public final LinksFragment fragment;
    public final AlertDialog dialog;
    public final EditText urlEdit;

    public LinkSaveCallback(LinksFragment fragment, AlertDialog dialog, EditText urlEdit) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.urlEdit = urlEdit;
    }

    @Override
    public void onResult(Object result) {
        if (!fragment.isAdded()) return;
        InputMethodManager imm = (InputMethodManager) fragment.requireContext().getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(urlEdit.getWindowToken(), 0);
        }
        dialog.dismiss();
    }

    @Override
    public void onFailure() {
        // Same toast as a failed delete (MultiHandler's LinksFragment kind).
        new MultiHandler(11, fragment).onFailure();
        if (fragment.isAdded() && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
