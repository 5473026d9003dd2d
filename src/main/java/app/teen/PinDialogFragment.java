package app.teen;

import app.data.LinkResolver;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.m_2;

import dialogs.AlertDialog2;
import dialogs.DialogParams;

import text.PlatformCompat;
import validation.AppUtils;

/**
 * PIN dialog with a single field in exit mode, and a PIN plus a confirmation field otherwise.
 */
public final class PinDialogFragment extends m_2 {
   public EditText pinField;
   public EditText confirmField;

   @Override
   public final void E() {
      // Clear the entered PINs before dropping the views
      EditText field = this.pinField;
      if (field != null) {
         field.setText("");
      }

      field = this.confirmField;
      if (field != null) {
         field.setText("");
      }

      this.pinField = null;
      this.confirmField = null;
      super.E();
   }

   @Override
   public final Dialog W() {
      // The "exit" argument picks the mode. Fields, title, message and positive button text all
      // follow it.
      boolean exit = this.Q().getBoolean("exit");
      Context context = this.R();
      LinearLayout layout = AppUtils.createLayout(context);
      int padding = AppUtils.dp(context, 24.0F);
      layout.setPadding(padding, 0, padding, 0);
      this.pinField = this.createPinField(2131886527, "teen.pin");
      layout.addView(this.pinField);
      // Setting a PIN asks for it twice
      if (!exit) {
         this.confirmField = this.createPinField(2131886519, "teen.confirm");
         layout.addView(this.confirmField);
      }

      LinkResolver builder = new LinkResolver(context);
      builder.setTitle(exit ? 2131886521 : 2131886528);
      builder.setMessage(exit ? 2131886522 : 2131886529);
      ((DialogParams)builder.params).view = layout;
      builder.setNeutralButton(2131886357);
      // The null listener here is replaced by PinDialogShowListener once the dialog is shown.
      builder.setPositiveButton(!exit ? 2131886520 : 2131886521, null);
      AlertDialog2 dialog = builder.create();
      dialog.setOnShowListener(new PinDialogShowListener(this, dialog, exit));
      return dialog;
   }

   public final EditText createPinField(int hint, String tag) {
      EditText field = new EditText(this.R());
      field.setSingleLine();
      field.setHint(hint);
      field.setTag(tag);
      field.setInputType(18);
      // Caps input at 6 characters.
      field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
      // Keeps the typed PIN out of saved view state.
      field.setSaveEnabled(false);
      // Autofill exists only from API 26, so older versions need no call.
      if (Build.VERSION.SDK_INT >= 26) {
         PlatformCompat.disableAutofill(field);
      }

      return field;
   }
}
