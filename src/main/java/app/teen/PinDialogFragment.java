/*
 * Shows a PIN dialog whose mode comes from the required boolean argument exit. Exit mode asks for
 * the PIN once; otherwise a confirmation field is added. Both fields come from createPinField. The
 * positive button gets its handler only after the dialog is shown, through PinDialogShowListener,
 * and onDestroyView blanks and drops both fields.
 */
package app.teen;


import com.pelbenor.app.R;

import android.app.Dialog;
import android.os.Bundle;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import text.PlatformCompat;
import validation.AppUtils;

public final class PinDialogFragment extends DialogFragment {
   public EditText pinField;
   public EditText confirmField;

   @Override
   public final void onDestroyView() {
      // Clear the entered PINs before dropping the views
      EditText field = this.pinField;
      if (field != null) {
         field.setText("");
      }

      field = this.confirmField;
      if (field != null) {
         field.setText("");
      }

      // Dropping the references lets the old views be collected; in exit mode confirmField was
      // already null.
      this.pinField = null;
      this.confirmField = null;
      super.onDestroyView();
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // requireArguments throws when the fragment was created without arguments, so callers must
      // always supply them.
      boolean exit = this.requireArguments().getBoolean("exit");
      Context context = this.requireContext();
      LinearLayout layout = AppUtils.createLayout(context);
      int padding = AppUtils.dp(context, 24.0F);
      layout.setPadding(padding, 0, padding, 0);
      this.pinField = this.createPinField(R.string.teen_pin, "teen.pin");
      layout.addView(this.pinField);
      // Setting a PIN asks for it twice
      if (!exit) {
         this.confirmField = this.createPinField(R.string.teen_pin_confirm, "teen.confirm");
         layout.addView(this.confirmField);
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(exit ? R.string.teen_exit : R.string.teen_enable);
      builder.setMessage(exit ? R.string.teen_exit_message : R.string.teen_enable_message);
      builder.setView(layout);
      builder.setNegativeButton(R.string.common_cancel_button, null);
      // The null listener is replaced in PinDialogShowListener, because a listener passed to the
      // builder would let AlertDialog close the dialog on every press.
      builder.setPositiveButton(!exit ? R.string.teen_mode : R.string.teen_exit, null);
      AlertDialog dialog = builder.create();
      dialog.setOnShowListener(new PinDialogShowListener(this, dialog, exit));
      return dialog;
   }

   public final EditText createPinField(int hint, String tag) {
      EditText field = new EditText(this.requireContext());
      field.setSingleLine();
      field.setHint(hint);
      field.setTag(tag);
      field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
      // Turning off state saving keeps typed digits from being restored after the view is
      // recreated.
      field.setSaveEnabled(false);
      // Autofill exists only from API 26, so older devices need no call.
      if (Build.VERSION.SDK_INT >= 26) {
         PlatformCompat.disableAutofill(field);
      }

      return field;
   }
}
