/*
 * Shows a confirmation dialog when a view is tapped: mode 0 asks to log out and any other mode
 * asks to delete the account. The positive button passes the same mode to a
 * DialogButtonClickListener, which carries out the action, while the cancel button has no listener
 * and only closes the dialog.
 */
package app.login;

import com.pelbenor.app.R;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.view.View;

public final class ConfirmDialogClickListener implements View.OnClickListener {
	public final int mode;
	public final LoginFragment fragment;
	public final Context context;

	public ConfirmDialogClickListener(LoginFragment fragment, Context context,
									  int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.logout_title);
				builder.setMessage(R.string.logout_message);
				builder.setNegativeButton(R.string.common_cancel_button, null);

				// The confirm button reuses the title string as its label.
				builder.setPositiveButton(R.string.logout_title,
										  new DialogButtonClickListener(
												  fragment,
												  context,
												  0));

				// Kept on the fragment so onDestroyView() can dismiss it.
				fragment.progressDialog = builder.show();
				break;
			}
			default: {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.delete_account_title);
				builder.setMessage(R.string.delete_account_message);
				builder.setNegativeButton(R.string.common_cancel_button, null);

				// Mode 1 here selects the account-deletion path in DialogButtonClickListener.
				builder.setPositiveButton(R.string.delete_account_title,
										  new DialogButtonClickListener(
												  fragment,
												  context,
												  1));

				fragment.progressDialog = builder.show();
				break;
			}
		}
	}
}
