/*
 * Applies a server reply for a code-send or code-verify request to a LoginViewModel, then
 * publishes its state again. The mode given at construction picks the branch: 0 handles a send
 * reply, 1 handles a verify reply that may also clear the typed code, and any other value handles
 * a plain verify reply. Each branch first compares the captured requestId with the view model's
 * current requestGeneration, so only replies for the live generation touch state.
 */
package app.login;

import android.os.SystemClock;

import app.pelbenor.ClockSource;
import app.data.Status2;

import java.util.function.Consumer;

public final class CodeSendResultConsumer implements Consumer<Status2> {
	public final int mode;
	public final LoginViewModel viewModel;
	public final int requestId;

	public CodeSendResultConsumer(LoginViewModel viewModel, int requestId,
								  int mode) {
		this.mode = mode;
		this.viewModel = viewModel;
		this.requestId = requestId;
	}

	@Override
	public final void accept(Status2 result) {
		int mode = this.mode;
		Status2 status = (Status2) result;
		switch (mode) {
			case 0: {
				LoginViewModel viewModel = this.viewModel;
				// After onCleared(), requestGeneration has moved on, so late replies are dropped.
				if (requestId != viewModel.requestGeneration) {
					return;
				}
				viewModel.sending = false;
				String errorCode = status.message;
				// The status code carries a wait in seconds; for example, 30 puts the deadline
				// 30000 ms past the current elapsedRealtime(), and getRemainingSeconds() then
				// counts down from there.
				int retryAfter = status.code;
				viewModel.errorCode = errorCode;
				if (errorCode.isEmpty()) {
					viewModel.identifierMessage = status.detail;
				}
				if (retryAfter > 0) {
					ClockSource clock = viewModel.settings;
					// getClass() throws if settings is null, so it acts as a null check before the
					// clock is read.
					clock.getClass();
					viewModel.retryDeadlineMillis =
							(long) retryAfter * 1000L +
									SystemClock.elapsedRealtime();
				}
				viewModel.publishState();
				break;
			}
			case 1: {
				LoginViewModel viewModel = this.viewModel;
				if (requestId != viewModel.requestGeneration) {
					return;
				}
				viewModel.verifying = false;
				// An empty message means success, so identifierEmpty becomes true only then; the
				// same message is also stored as errorCode.
				viewModel
						.identifierEmpty = (viewModel.errorCode =
						status.message).isEmpty();
				if (viewModel.errorCode.equals("CODE_EXPIRED") ||
						viewModel.errorCode
								.equals("CODE_TOO_MANY_ATTEMPTS")) {
					viewModel.code = "";
				}
				viewModel.publishState();
				break;
			}
			default: {
				LoginViewModel viewModel = this.viewModel;
				if (requestId != viewModel.requestGeneration) {
					return;
				}
				viewModel.verifying = false;
				viewModel
						.identifierEmpty = (viewModel.errorCode =
						status.message).isEmpty();
				viewModel.publishState();
				break;
			}
		}
	}
}
