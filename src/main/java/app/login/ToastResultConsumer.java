/*
 * Reports the outcome of a logout or account-deletion request started from LoginFragment. An empty
 * message means success and calls the activity's handlePendingAi(); otherwise a long toast shows
 * the string that AppUtils.errorMessageRes maps the message to. Both modes run the same steps.
 */
package app.login;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.data.Status2;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.function.Consumer;

import validation.AppUtils;

public final class ToastResultConsumer implements Consumer<Status2> {
	public final int mode;
	public final LoginFragment fragment;
	public final Context context;

	public ToastResultConsumer(LoginFragment fragment, Context context,
							   int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public final void accept(Status2 result) {
		int mode = this.mode;
		Status2 status = (Status2) result;
		switch (mode) {
			case 0: {
				Fragment fragment = this.fragment;
				// Nothing is shown or started when isAdded() is false.
				if (!fragment.isAdded()) {
					return;
				}
				if (status.message.isEmpty()) {
					((NativeMainActivity) fragment.requireActivity())
							.handlePendingAi();
				} else {
					// The status message serves as an error code, and AppUtils maps it to a string
					// resource.
					int messageId = AppUtils.errorMessageRes(status.message);
					Toast.makeText(context, messageId,
								   Toast.LENGTH_LONG).show();
				}
				break;
			}
			default: {
				Fragment fragment = this.fragment;
				if (!fragment.isAdded()) {
					return;
				}
				// Same success test as mode 0.
				if (status.message.isEmpty()) {
					((NativeMainActivity) fragment.requireActivity())
							.handlePendingAi();
				} else {
					int messageId = AppUtils.errorMessageRes(status.message);
					Toast.makeText(context, messageId,
								   Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
}
