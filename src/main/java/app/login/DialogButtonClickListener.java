/*
 * Runs the confirmed action from the dialogs built by ConfirmDialogClickListener, using the
 * activity's VerificationClient, and reports the outcome through a ToastResultConsumer with the
 * same mode. Mode 0 starts a background task with the current access token, and any other mode
 * sends a delete request.
 */
package app.login;

import app.auth.BackgroundTask;
import app.auth.ResultConsumer;
import app.auth.VerificationClient;
import app.data.Status2;

import android.content.Context;
import android.content.DialogInterface;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final LoginFragment fragment;
	public final Context context;

	public DialogButtonClickListener(LoginFragment fragment, Context context,
									 int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0: {
				NativeMainActivity host =
						(NativeMainActivity) fragment.requireActivity();

				VerificationClient apiClient =
						host.appContainer.getApiClient();
				ToastResultConsumer consumer =
						new ToastResultConsumer(fragment, context, 0);
				// The client's version is bumped before the task is built, so the task carries the
				// new value; pending is cleared in the same step.
				long requestId = ++apiClient.version;
				String token = apiClient.accessToken;
				apiClient.pending = false;
				apiClient.executor.execute(
						new BackgroundTask(apiClient, requestId, consumer,
										   token));
				break;
			}
			default: {
				NativeMainActivity host =
						(NativeMainActivity) fragment.requireActivity();

				VerificationClient apiClient =
						host.appContainer.getApiClient();
				ToastResultConsumer consumer =
						new ToastResultConsumer(fragment, context, 1);
				String token = apiClient.accessToken;
				// Without a token no request is made, and the consumer receives an UNAUTHORIZED
				// status at once.
				if (token == null) {
					consumer.accept(Status2.of("UNAUTHORIZED"));
				} else {
					apiClient.httpClient.request("delete", "{}", token,
												 new ResultConsumer(
														 apiClient,
														 consumer, 1));
				}
				break;
			}
		}
	}
}
