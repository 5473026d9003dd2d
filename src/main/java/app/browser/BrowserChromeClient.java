/*
 * Refuses pop-up windows, geolocation, other permission requests and file choosers. Feeds page
 * icons into the address bar and titles into NavigationTracker's BrowserViewState. Icons and
 * titles are taken only once loading has ended, so values reported while a page is still loading
 * are dropped.
 */
package app.browser;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelbenor.app.browser.BrowserActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BrowserChromeClient extends WebChromeClient {
    public final BrowserActivity activity;

    public BrowserChromeClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean hasUserGesture, Message resultMsg) {
        // Returning false means no new window is created for the request.
        return false;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The origin is denied with retain set to false, so the WebView does not remember the
        // answer and asks again next time.
        callback.invoke(origin, false, false);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        request.deny();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap bitmap) {
        BrowserActivity browserActivity = this.activity;
        NavigationTracker navigationTracker = browserActivity.navigationTracker;
        if (navigationTracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
            throw null;
        }
        BrowserViewState browserViewState = navigationTracker.state;
        // The icon is applied only when loading has finished, a document has committed and the
        // WebView's URL still equals currentUrl. An icon that arrives after a move to another URL
        // is dropped.
        if (!browserViewState.isLoading && browserViewState.hasCommittedDocument && Intrinsics.areEqual(view != null ? view.getUrl() : null, browserViewState.currentUrl)) {
            AddressBarController addressBarController = browserActivity.chrome;
            if (addressBarController != null) {
                addressBarController.setFavicon(bitmap);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("chrome");
                throw null;
            }
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        NavigationTracker navigationTracker = this.activity.navigationTracker;
        if (navigationTracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
            throw null;
        }
        BrowserViewState browserViewState = navigationTracker.state;
        // Titles are ignored while loading or when an error is shown. A null title becomes empty
        // and is cut to 512 characters. The copy mask 61 (binary 111101) leaves only the second
        // property unmasked, so the title is the only field replaced.
        if (!browserViewState.isLoading && browserViewState.error == null) {
            if (title == null) {
                title = "";
            }
            navigationTracker.setState(BrowserViewState.copy$default(browserViewState, null, StringsKt.take(title, 512), false, null, null, 61));
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (valueCallback != null) {
            // Passing null to the callback cancels the chooser. Returning true tells the WebView
            // the request was handled.
            valueCallback.onReceiveValue(null);
        }
        return true;
    }
}
