package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.q_2;

import app.auth.CancelAction;
import app.auth.ResponseHandler;
import app.auth.VerificationClient;
import app.dialog.AlertDialog2;
import app.host.ActivityHost;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

/**
 * Screen holding a padded vertical layout inside a ScrollView, plus the pending subscription and
 * dialog it must release.
 */
public final class LoginFragment extends q_2 {
	public CancelAction pendingRequest;
	public AlertDialog2 progressDialog;
	public LinearLayout contentLayout;

	@Override
	public final View C(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		ScrollView view = new ScrollView(R());

		LinearLayout layout = AppUtils.createVerticalLayout(R());
		this.contentLayout = layout;

		// 18 dp of padding on all four sides, converted to pixels for this display.
		int defaultPadding = AppUtils.dpToPx(R(), 18.0F);
		layout.setPadding(defaultPadding, defaultPadding, defaultPadding,
						  defaultPadding);

		view.addView(layout);
		return view;
	}

	@Override
	public final void E() {
		// E() cancels the subscription and dismisses any dialog, so neither outlives the view,
		// then drops the layout reference.
		CancelAction pendingRequest = this.pendingRequest;
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		AlertDialog2 progressDialog = this.progressDialog;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		this.contentLayout = null;
		this.I = true;
	}

	@Override
	public final void M(View view) {
		NativeMainActivity host =
				(NativeMainActivity) ((ActivityHost) P());

		VerificationClient apiClient = host.appContainer.getApiClient();

		ResponseHandler resultConsumer = new ResponseHandler(
				2, this);
		// The handle is kept so E() can cancel this subscription.
		this.pendingRequest = apiClient.subscribe(resultConsumer);

		NativeMainActivity host2 =
				(NativeMainActivity) ((ActivityHost) P());

		host2.appContainer.getApiClient().fetchProfile();
	}
}
