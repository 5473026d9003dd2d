/*
 * Holds the login form's state, publishes it as LoginState snapshots through LiveData, and owns
 * the send and verify jobs. Click listeners change the public fields and then call publishState(),
 * and replies come back through CodeSendResultConsumer, which checks requestGeneration.
 * onCleared() bumps that generation and cancels both jobs and the client subscription.
 */
package app.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import android.os.SystemClock;

import app.api.CancellableRequest;
import app.pelbenor.ClockSource;
import app.auth.CancelAction;
import app.auth.ResponseHandler;
import app.auth.VerificationClient;

import callbacks2.Cancellable;

public final class LoginViewModel extends ViewModel {
	public final VerificationClient auth;
	public final ClockSource settings;
	public final MutableLiveData<LoginState> uiState = new MutableLiveData<>();
	public CancellableRequest sendJob;
	public Cancellable verifyJob;
	public final CancelAction cancelable;
	public int requestGeneration;
	public boolean sending;
	public boolean verifying;
	public long retryDeadlineMillis;
	public String identifier = "";
	public String code = "";
	public String identifierMessage = "";
	public String errorCode = "";
	public boolean canSubmit = true;
	public boolean identifierEmpty;

	public LoginViewModel(VerificationClient auth, ClockSource settings) {
		this.auth = auth;
		this.settings = settings;
		// An initial snapshot is published before subscribing, so observers have a state before
		// any event arrives.
		this.publishState();

		ResponseHandler observer = new ResponseHandler(3, this);
		this.cancelable = auth.subscribe(observer);
	}

	public final boolean isIdentifierValid() {
		String channel = this.auth.channel;
		String value = this.identifier;
		// A blank value, or one longer than 320 characters, is invalid on every channel.
		if (value.trim().isEmpty()) {
			return false;
		}
		if (value.length() > 320) {
			return false;
		}

		if (channel.equals("sms")) {
			// For sms only the digits count: any value holding at least 11 digits passes, however
			// it is punctuated.
			String digits = value.replaceAll("[^0-9]", "");
			return digits.length() >= 11;
		}

		// On other channels, the first character 64 must sit past index 0, and a character 46 must
		// appear at least two positions after it.
		int at = value.indexOf(64);
		return at > 0 && value.indexOf(46, at) > at + 1;
	}

	@Override
	public final void onCleared() {
		++this.requestGeneration;

		CancellableRequest sendJob = this.sendJob;
		if (sendJob != null) {
			sendJob.cancel();
		}

		Cancellable verifyJob = this.verifyJob;
		if (verifyJob != null) {
			verifyJob.cancel();
		}

		CancelAction cancelable = this.cancelable;
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	public final void publishState() {
		LoginState state = new LoginState(this.identifier, this.code,
										  this.identifierMessage,
										  this.errorCode, this.canSubmit,
										  this.sending, this.verifying,
										  this.identifierEmpty);

		this.uiState.setValue(state);
	}

	public final int getRemainingSeconds() {
		this.settings.getClass();
		long remaining =
				Math.max(0L, (this.retryDeadlineMillis -
						SystemClock.elapsedRealtime() + 999L) / 1000L);
		return (int) remaining;
	}
}
