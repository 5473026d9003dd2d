package app.login;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.view.View;

/**
 * Opens a confirmation dialog. Mode 0 uses one set of strings; any other mode uses the second set.
 */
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
				builder.setTitle(2131886513);
				builder.setMessage(2131886514);
				builder.setNegativeButton(2131886357, null);

				// The confirm button passes the same mode on, so the confirmed action matches the
				// dialog shown.
				builder.setPositiveButton(2131886513,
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
				builder.setTitle(2131886387);
				builder.setMessage(2131886388);
				builder.setNegativeButton(2131886357, null);

				builder.setPositiveButton(2131886387,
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
