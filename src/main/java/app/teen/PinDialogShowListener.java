/*
 * Attaches the positive-button click handler once the AlertDialog is shown, passing on the
 * fragment and its exit mode.
 */
package app.teen;

import android.content.DialogInterface;

import app.search.PinDialogClickListener;

import androidx.appcompat.app.AlertDialog;

public final class PinDialogShowListener implements DialogInterface.OnShowListener {
   public final PinDialogFragment fragment;
   public final AlertDialog dialog;
   public final boolean exitMode;

   public PinDialogShowListener(PinDialogFragment fragment, AlertDialog dialog, boolean exitMode) {
      this.fragment = fragment;
      this.dialog = dialog;
      this.exitMode = exitMode;
   }

   @Override
   public final void onShow(DialogInterface shownDialog) {
      // -1 is DialogInterface.BUTTON_POSITIVE; getButton gives the button only after show, which
      // is why this runs in onShow.
      this.dialog.getButton(-1).setOnClickListener(new PinDialogClickListener(this.fragment, this.exitMode, 2));
   }
}
