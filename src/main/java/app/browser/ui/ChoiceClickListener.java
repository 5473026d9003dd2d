/*
 * Handles a tap on one link row of LinksAdapter and picks the action from the kind passed in. Kind
 * 0 always opens the row's item through the hosting NativeMainActivity. Any other kind opens the
 * item only when the fragment's isAdding flag is set, and otherwise shows an Edit/Delete chooser.
 * The chooser hands the choice to DialogButtonListener kind 0, and its dialog is stored on
 * LinksFragment so the fragment can dismiss it when its view goes away.
 */
package app.browser.ui;

import android.view.View;

import adapters.LinksAdapter;

import app.data.AccountItem;
import app.data.SiteEntry;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

public final class ChoiceClickListener
        implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 opens the link, and any other value goes through the
     * isAdding check.
     */
    public final int kind;
    public final LinksAdapter adapter;
    public final AccountItem item;



    public ChoiceClickListener(LinksAdapter adapter, AccountItem item, int kind) {
        this.kind = kind;

        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        AccountItem inputItem;

        switch (this.kind) {
            case 0: {
                LinksFragment fragment =
                        this.adapter.fragment;
                inputItem =
                        this.item;

                // requireActivity() throws once the fragment is detached, and the cast requires
                // the host to be NativeMainActivity.
                FragmentActivity
                        host =
                        fragment.requireActivity();
                SiteEntry entry =
                        inputItem.toSiteEntry();

                ((NativeMainActivity) host).openLink(entry);
                return;
            }
            default: {
                LinksFragment fragment =
                        this.adapter.fragment;
                inputItem =
                        this.item;



                if (fragment.isAdding) {
                    FragmentActivity
                            host =
                            fragment.requireActivity();
                    SiteEntry entry =
                            inputItem.toSiteEntry();

                    ((NativeMainActivity) host).openLink(entry);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                    String label = inputItem.getTitle();

                    builder.setTitle(label);

                    // Item order matters: DialogButtonListener treats which == 0 as Edit and every
                    // other index as Delete.
                    builder.setItems(new String[]{fragment.getString(R.string.link_edit), fragment.getString(R.string.link_delete)}, new DialogButtonListener(fragment, inputItem, 0));

                    // Stored on the fragment so that onDestroyView() dismisses it.
                    fragment.dialog =
                            builder.show();
                }
            }
        }
    }


}
