/*
 * Handles the login screen's buttons: mode 0 requests a one-time code, mode 1 submits the code for
 * verification, and any other mode toggles the consent checkbox. Both request paths mark the view
 * model busy, clear the error and publish before sending. Each then hands the reply to a
 * CodeSendResultConsumer bound to the generation captured at that moment.
 */
package app.login;

import android.view.View;

import app.auth.AuthCallback;
import app.auth.FlagCanceller;
import app.auth.NoOpCancellable;
import app.auth.ResponseHandler;
import app.auth.ResultConsumer;
import app.auth.VerificationClient;
import app.data.Status2;

import callbacks2.Cancellable;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginClickListener implements View.OnClickListener {
	public final int mode;
	public final LoginFragment2 presenter;

	public LoginClickListener(LoginFragment2 presenter, int mode) {
		this.mode = mode;
		this.presenter = presenter;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0: {
				LoginFragment2 presenter = this.presenter;
				presenter.saveState();
				presenter.lastToast = "";

				LoginViewModel vm = presenter.viewModel;
				// Any failed precondition, including a send already in progress or a running
				// cooldown, is reported as INVALID_IDENTIFIER.
				if (vm.sending || vm.getRemainingSeconds() > 0 ||
						!vm.isIdentifierValid() || !vm.canSubmit) {
					vm.errorCode = "INVALID_IDENTIFIER";
					vm.publishState();
				} else {
					vm.sending = true;
					vm.errorCode = "";
					vm.publishState();

					// The generation is captured now, so the reply is ignored if onCleared() runs first.
					int generation = vm.requestGeneration;

					VerificationClient auth = vm.auth;
					String identifier = vm.identifier;

					CodeSendResultConsumer handler =
							new CodeSendResultConsumer(vm, generation, 0);
					ResponseHandler callback =
							new ResponseHandler(0, handler);

					// The returned handle is kept in sendJob so onCleared() can cancel it.
					vm.sendJob =
							auth.httpClient.request("code",
													auth.buildRequestBody(
															identifier,
															null),
													null, callback);
				}
				break;
			}
			case 1: {
				LoginFragment2 presenter = this.presenter;
				presenter.saveState();
				presenter.lastToast = "";
				LoginViewModel vm = presenter.viewModel;

				if (vm.verifying || !vm.isIdentifierValid() ||
						!vm.canSubmit || !vm.code.matches("[0-9]{6}")) {
					vm.errorCode = "INVALID_CODE_FORMAT";
					vm.publishState();
				} else {
					vm.verifying = true;
					vm.errorCode = "";
					vm.publishState();

					int generation = vm.requestGeneration;
					VerificationClient auth = vm.auth;
					final String identifier = vm.identifier;
					String code = vm.code;
					CodeSendResultConsumer handler =
							new CodeSendResultConsumer(vm, generation, 1);

					Cancellable cancellable;
					// While the client already has a login in flight, the reply is BUSY at once;
					// because the generation matches, the handler clears verifying and publishes
					// again.
					if (auth.pending) {
						handler.accept(Status2.of("BUSY"));
						cancellable = new NoOpCancellable();
					} else {
						auth.pending = true;
						// The same AtomicBoolean is given to both the ResultConsumer and the
						// FlagCanceller that ends up in verifyJob.
						AtomicBoolean active = new AtomicBoolean(true);
						ResultConsumer callback =
								new ResultConsumer(active, handler, 0);
						long requestId = ++auth.version;

						String body = auth.buildRequestBody(identifier,
															code);
						AuthCallback httpCallback =
								new AuthCallback(auth, requestId, callback,
												 0);

						auth.httpClient.request("login", body, null,
												httpCallback);

						cancellable = new FlagCanceller(0, active);
					}

					vm.verifyJob = cancellable;
				}
				break;
			}
			default: {
				LoginFragment2 presenter = this.presenter;
				// The flag is flipped before the checkbox is redrawn and state is saved, so both
				// steps see the new value.
				presenter.agreed = !presenter.agreed;
				presenter.updateCheckbox();
				presenter.saveState();
				break;
			}
		}
	}
}
