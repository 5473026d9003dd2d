/*
 * Opens one of two fixed legal pages through the activity's clockStore: mode 0 opens the terms
 * page with handler code 5, and any other mode opens the privacy page with handler code 3. Nothing
 * is opened unless the activity reports itself resumed.
 */
package app.login;

import app.pelbenor.AppComponents;
import app.pelbenor.PermissionResultHandler;
import app.ui.support.MultiHandler;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class LegalLinkRunnable implements Runnable {
	public final int mode;
	public final LoginFragment2 fragment;

	public LegalLinkRunnable(LoginFragment2 fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				NativeMainActivity activity =
						(NativeMainActivity) fragment.requireActivity();

				// getClass() throws if prefsStore is null, so this line works as a null check.
				activity.appContainer.prefsStore.getClass();

				MultiHandler clock = activity.appContainer.clockStore;
				if (!activity.resumed) {
					return;
				}

				String url = "https://app.example/terms/";
				PermissionResultHandler callback =
						new PermissionResultHandler(activity, 5);

				clock.normalizeUrlAsync(url, false, callback);
				break;
			}
			default: {
				NativeMainActivity activity =
						(NativeMainActivity) fragment.requireActivity();
				// In this branch the resumed check runs before any container fields are read.
				if (!activity.resumed) {
					return;
				}

				AppComponents components = activity.appContainer;
				MultiHandler clock = components.clockStore;

				components.prefsStore.getClass();

				String url = "https://app.example/privacy/";
				PermissionResultHandler callback =
						new PermissionResultHandler(activity, 3);

				clock.normalizeUrlAsync(url, false, callback);
				break;
			}
		}
	}
}
