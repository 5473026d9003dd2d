/*
 * Dispatches taps from several screens through one listener; mode decides how target and payload
 * are cast and used. Mode 0 starts Google sign-in, 1 opens a saved site, 2 and 5 apply a list
 * filter and redraw, 3 runs one of two Runnables, 4 opens a finished download, 6 and 8 open an
 * account item as a site entry, 7 forwards to an adapter's open listener, 9 selects a category,
 * and any other mode submits search text. Pairing a mode with the wrong argument types fails with
 * a ClassCastException at the cast.
 */
package app.login;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.pelbenor.MultiTypeAdapter;
import app.pelbenor.PermissionResultHandler;
import app.auth.SiteActionHandler;
import app.data.AccountItem;
import app.data.Category;
import app.data.ItemStatus;
import app.data.SavedSite;
import app.data.SiteEntry;
import app.history.SiteAdapter;
import app.search.SearchFragment;
import app.search.TodayFragment;
import app.startpage.SiteListAdapter;
import app.startpage.SiteListFragment;
import app.sites.SavedSitesFragment;
import app.state.ViewModel;
import app.storage.StorageHelper;
import app.ui.support.MultiHandler;
import download.ui.DownloadListFragment;
import download.ui.ListState;
import explore.ExploreFragment;
import sdkauth.GoogleAuthProvider;
import jaltabex.JaltaBex;
import validation.AppUtils;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class LoginActionClickListener implements View.OnClickListener {
	public final int mode;
	public final Object target;
	public final Object payload;

	public LoginActionClickListener(Object target, int mode, Object payload) {
		this.mode = mode;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0: {
				LoginFragment2 presenter =
						(LoginFragment2) this.target;
				String providerId = (String) this.payload;
				// State is saved before the consent check, so the tap keeps the input even when
				// nothing else happens.
				presenter.saveState();

				if (!presenter.agreed) {
					return;
				}
				// Only the provider id google is handled; any other id does nothing beyond saving
				// state.
				if ("google".equals(providerId)) {
					presenter.lastToast = "";

					Activity host =
							presenter.requireActivity();

					MultiTypeAdapter
							callback =
							new MultiTypeAdapter(4, presenter);
					NativeMainActivity activity =
							(NativeMainActivity) host;

					MultiHandler providers;
					// A Google provider is registered only when JaltaBex.provider is set and the
					// client id is non-empty. Otherwise providers stays null and the toast below
					// is shown.
					if (JaltaBex.provider != null) {
						String serverClientId =
								StringsKt.trim((CharSequence) "")
										.toString();
						if (serverClientId.length() != 0) {
							Map<String, GoogleAuthProvider> map =
									new LinkedHashMap<>();
							map.put("google", new GoogleAuthProvider(serverClientId));
							if (map.isEmpty()) {
								AppUtils.log(3,
											 "SDKLoginService",
											 "No auth providers registered");
							}
							providers = new MultiHandler(6,
																new LinkedHashMap<>(
																		map));
						} else {
							providers = null;
						}
					} else {
						providers = null;
					}

					// hasGoogle is true only when a provider map exists and contains the key
					// google; otherwise a toast is shown if the fragment is still added.
					boolean hasGoogle =
							providers != null && new ArrayList<>(
									((LinkedHashMap<String, GoogleAuthProvider>) providers.target)
											.keySet()).contains(
									"google");

					if (!hasGoogle) {
						if (presenter.isAdded()) {
							int messageId = R.string.google_login_unavailable;
							String message = presenter.getString(messageId);
							presenter.showToast(message);
						}
					} else {
						SiteActionHandler handler =
								new SiteActionHandler(
										activity,
										callback);

						GoogleAuthProvider provider = (GoogleAuthProvider) ((LinkedHashMap<String, Object>) providers.target).get("google");
						// A missing entry is reported through the handler with the code
						// PROVIDER_NOT_FOUND and a message naming the provider, and then the tap
						// ends.
						if (provider == null) {
							AppUtils.log(4, "SDKLoginService",
										 new StringBuilder(
												 "Provider not found: ")
												 .append("google")
												 .toString());
							handler.runOnUi("PROVIDER_NOT_FOUND",
											new StringBuilder(
													"Auth provider not registered: ")
													.append("google")
													.toString(), null);
							return;
						}

						// Any exception from requestAuth is logged and passed to the handler as
						// ERROR with the exception's message, which may be null.
						try {
							provider.requestAuth(activity, handler);
						} catch (Exception e) {
							AppUtils.log(4, "SDKLoginService",
										 new StringBuilder(
												 "requestAuth error: ")
												 .append(e.getMessage())
												 .toString());
							handler.runOnUi("ERROR", e.getMessage(),
											null);
						}
					}
				}
				break;
			}
			case 1: {
				ViewModel model = (ViewModel) target;
				final SavedSite item = (SavedSite) payload;
				SavedSitesFragment host = (SavedSitesFragment) model.fragment;
				// Opening a saved site needs an interactive activity, a list that is neither
				// removing nor loading, a resumed activity and teen mode off; if any check fails,
				// the tap is dropped.
				if (!((NativeMainActivity) host.requireActivity())
						.isInteractive()) {
					return;
				}
				if (((ListState) model.state).removing ||
						((ListState) model.state).loading) {
					return;
				}
				NativeMainActivity activity = (NativeMainActivity) host.requireActivity();
				if (!activity.resumed ||
						activity.appContainer.teenMode.isActive()) {
					return;
				}
				activity.appContainer.clockStore.normalizeUrlAsync(
						item.url, false,
						new PermissionResultHandler(activity, 4));
				break;
			}
			case 2: {
				SiteListFragment fragment = (SiteListFragment) this.target;
				// The payload string becomes the filter, and bindState redraws the current state
				// with it.
				fragment.filter = (String) this.payload;
				fragment.bindState(fragment.state);
				break;
			}
			case 3: {
				Runnable action1 = (Runnable) this.target;
				Runnable action2 = (Runnable) this.payload;
				// A null target falls back to the payload Runnable, which must then be non-null.
				if (action1 == null) {
					action2.run();
				} else {
					action1.run();
				}
				break;
			}
			case 4: {
				lists.DownloadListAdapter model = (lists.DownloadListAdapter) target;
				final ItemStatus item = (ItemStatus) payload;
				int completedState = item.state;
				DownloadListFragment fragment = model.fragment;
				if (!((NativeMainActivity) fragment.requireActivity())
						.isInteractive()) {
					return;
				}
				if (model.state.removing) {
					return;
				}
				// Only items whose state is 4 go on; every other state returns without a toast.
				if (completedState != 4) {
					return;
				}

				NativeMainActivity activity = (NativeMainActivity) fragment.requireActivity();
				if (!activity.isInteractive()) {
					return;
				}

				// getClass() throws if the store is null; its primary object is cast to the
				// Context that starts the viewer.
				StorageHelper storage = activity.appContainer.teenModeStore;
				storage.getClass();
				Context appContext = (Context) storage.primary;
				long downloadId = item.id;

				if (completedState != 4) {
					Toast.makeText(activity,
								   R.string.download_open_failed, 0)
							.show();
				} else {
					DownloadManager dm =
							(DownloadManager) appContext.getSystemService(
									"download");
					Uri fileUri =
							dm.getUriForDownloadedFile(
									downloadId);
					// A null Uri from DownloadManager means the file can't be resolved, so a
					// failure toast is shown instead.
					if (fileUri == null) {
						Toast.makeText(activity,
									   R.string.download_open_failed,
									   0).show();
					} else {
						String mimeType =
								dm.getMimeTypeForDownloadedFile(
										downloadId);
						String fileName = item.name;

						// Names ending in .apk in any case, such as App.APK, get the
						// package-archive type instead of the type DownloadManager reported,
						// because the check lowercases with Locale.ROOT.
						if (fileName.toLowerCase(Locale.ROOT)
								.endsWith(".apk")) {
							mimeType =
									"application/vnd.android.package-archive";
						}

						Intent openIntent =
								new Intent("android.intent.action.VIEW");
						openIntent.setDataAndType(fileUri,
												  mimeType == null ? "*/*" : mimeType);
						openIntent.addFlags(
								268435457);

						// An ActivityNotFoundException, raised when no app can open the type, or a
						// SecurityException ends in the same failure toast instead of a crash.
						try {
							appContext.startActivity(
									openIntent);
						} catch (ActivityNotFoundException |
								 SecurityException ignored) {
							Toast.makeText(activity,
										   R.string.download_open_failed,
										   0).show();
						}
					}
				}
				break;
			}
			case 5: {
				ExploreFragment fragment = (ExploreFragment) this.target;
				// Same pattern as mode 2: store the chosen filter, then render the current load
				// state.
				fragment.selectedFilter = (String) this.payload;
				fragment.render(fragment.loadState);
				break;
			}
			case 6: {
				SiteListAdapter adapter =
						(SiteListAdapter) this.target;
				AccountItem payload = (AccountItem) this.payload;
				Activity activity =
						((ExploreFragment) adapter.fragment).requireActivity();
				// The account item is converted to a SiteEntry so the activity's openLink can
				// handle it.
				SiteEntry item = payload.toSiteEntry();
				((NativeMainActivity) activity).openLink(item);
				break;
			}
			case 7: {
				SiteAdapter adapter = (SiteAdapter) this.target;
				SiteEntry item = (SiteEntry) this.payload;
				// The adapter's openListener decides what opening the entry means.
				adapter.openListener.accept(item);
				break;
			}
			case 8: {
				TodayFragment fragment = (TodayFragment) this.target;
				AccountItem payload = (AccountItem) this.payload;
				Activity host = fragment.requireActivity();
				SiteEntry item = payload.toSiteEntry();
				((NativeMainActivity) host).openLink(item);
				break;
			}
			case 9: {
				TodayFragment fragment = (TodayFragment) this.target;
				// The tapped Category becomes the selection, and renderItems redraws the list for
				// it.
				fragment.selectedCategory = (Category) this.payload;
				fragment.renderItems();
				break;
			}
			default: {
				SearchFragment fragment = (SearchFragment) this.target;
				// The text is submitted through the activity with the fixed source label
				// suggestion.
				String text = (String) this.payload;
				((NativeMainActivity) fragment.requireActivity()).submitInput(
						text, "suggestion");
				break;
			}
		}
	}
}
