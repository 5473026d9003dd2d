/*
 * Hosts a scrollable, padded vertical layout and ties the API client's subscription and any open
 * dialog to the view's lifetime. onViewCreated() subscribes a response handler and asks for the
 * profile; onDestroyView() releases both.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.auth.CancelAction;
import app.auth.ResponseHandler;
import app.auth.VerificationClient;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

public final class LoginFragment extends Fragment {
	public CancelAction pendingRequest;
	public AlertDialog progressDialog;
	public LinearLayout contentLayout;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		ScrollView view = new ScrollView(requireContext());

		LinearLayout layout = AppUtils.createVerticalLayout(requireContext());
		this.contentLayout = layout;

		// 18 dp is converted to pixels for the current display and used on all four sides.
		int defaultPadding = AppUtils.dpToPx(requireContext(), 18.0F);
		layout.setPadding(defaultPadding, defaultPadding, defaultPadding,
						  defaultPadding);

		view.addView(layout);
		return view;
	}

	@Override
	public final void onDestroyView() {
		// onDestroyView() cancels the subscription and dismisses any dialog, so neither outlives the view,
		// then drops the layout reference.
		CancelAction pendingRequest = this.pendingRequest;
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		AlertDialog progressDialog = this.progressDialog;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Clearing contentLayout stops the fragment from holding the old layout once the view is
		// gone.
		this.contentLayout = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		NativeMainActivity host =
				(NativeMainActivity) requireActivity();

		VerificationClient apiClient = host.appContainer.getApiClient();

		// ResponseHandler mode 2 is bound to this fragment as the subscriber.
		ResponseHandler resultConsumer = new ResponseHandler(
				2, this);
		// The handle is kept so onDestroyView() can cancel this subscription.
		this.pendingRequest = apiClient.subscribe(resultConsumer);

		NativeMainActivity host2 =
				(NativeMainActivity) requireActivity();

		// The profile fetch runs after the subscription is registered, so the handler is in place
		// before the request starts.
		host2.appContainer.getApiClient().fetchProfile();
	}
}
