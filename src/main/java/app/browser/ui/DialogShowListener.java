/*
 * Wires the positive button of an AlertDialog after the dialog is showing, because getButton()
 * returns the button only after show(). The four constructor slots hold different types for each
 * kind. Kind 0 takes the LinksFragment, the URL field, the title field and the item being edited.
 * Any other kind takes the dialog, the NativeMainActivity, a TaskSupplier and a Context. Setting
 * the button's click listener directly replaces the dialog's automatic dismiss, so
 * DialogClickListener decides when the dialog closes.
 */
package app.browser.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.pelbenor.TaskSupplier;
import app.data.AccountItem;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener
        implements DialogInterface.OnShowListener {

    public final int kind;
    public final Object owner;
    public final KeyEvent.Callback view;

    public final Object view2;
    public final Object view3;

    public DialogShowListener(
            Object owner,
            KeyEvent.Callback view,
            Object view2,
            Object view3,
            int kind) {
        this.kind = kind;

        this.owner = owner;
        this.view = view;
        this.view2 = view2;
        this.view3 = view3;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {


                // owner.dialog must already refer to this dialog; showEditDialog assigns it before
                // calling show().
                LinksFragment owner =
                        (LinksFragment) this.owner;
                // view holds the URL field and view2 the title field, in the order that
                // showEditDialog passes them.
                EditText inputValue =
                        (EditText) this.view;
                EditText editText =
                        (EditText) this.view2;
                AccountItem accountItem =
                        (AccountItem) this.view3;
                Button button =
                        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                app.browser.ui.DialogClickListener
                        listener =
                        new app.browser.ui.DialogClickListener(
                                owner, inputValue, editText, accountItem, 0);
                button.setOnClickListener(listener);
                return;
            }

            default: {


                AlertDialog dialog2 =
                        (AlertDialog) this.owner;
                NativeMainActivity mainActivity =
                        (NativeMainActivity) this.view;
                TaskSupplier callback =
                        (TaskSupplier) this.view2;
                Context context =
                        (Context) this.view3;


                // Makes links in the message text tappable; the lookup returns null when the
                // dialog has no message view, and that case is skipped.
                TextView findViewById = (TextView) dialog2.findViewById(android.R.id.message);
                if (findViewById != null) {
                    findViewById.setMovementMethod(LinkMovementMethod.getInstance());
                }

                Button button =
                        dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(
                        new app.browser.ui.DialogClickListener(
                                mainActivity, dialog2, callback, context, 1));
            }
        }

    }
}
