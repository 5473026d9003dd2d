/*
 * Turns WebView callbacks into calls on the shared NavigationTracker, reading its public fields to
 * decide whether an event still belongs to the navigation in progress. A page start opens a
 * navigation and records its normalized URL, a history update commits it, and a page finish
 * completes it. Every error path goes through reportError, which shows an error only for the
 * pending URL. The feature flag is read again on each call and gates history, start, finish and
 * the legacy error callback only.
 */
package app.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.SafeBrowsingResponseCompat;
import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

import app.di.AppLog;
import app.history2.InstanceSupplier;

import kotlin.jvm.functions.Function0;

public final class BrowserWebViewClient extends WebViewClientCompat {

    public final NavigationTracker tracker;
    /**
     * Invoked and cast to Boolean on each use; false makes the gated handlers do nothing.
     */
    public final InstanceSupplier featureFlag;
    public final Function0 backPressedCallback;

    public BrowserWebViewClient(NavigationTracker tracker, InstanceSupplier featureFlag, Function0 backPressedCallback) {
        super();
        this.tracker = tracker;
        this.featureFlag = featureFlag;
        this.backPressedCallback = backPressedCallback;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceErrorCompat webResourceError) {
        // Subresource failures are ignored; only a failed main-frame load can become an error
        // screen.
        if (request.isForMainFrame()) {
            String urlString = request.getUrl().toString();
            int errorCode;
            // getErrorCode may only be called when the WebView reports this feature.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE)) {
                errorCode = webResourceError.getErrorCode();
            } else {
                errorCode = -1;
            }
            // Every other code, including -1, becomes NETWORK_ERROR.
            reportError(view, urlString,
                    errorCode != WebViewClient.ERROR_UNSAFE_RESOURCE ? errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME ? BrowserErrorKind.NETWORK_ERROR : BrowserErrorKind.UNSUPPORTED_SCHEME
                    : BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }

    @Override
    public final void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponseCompat threatDetails) {
        // The WebView is asked to go back and send a report only where supported. Main-frame hits
        // show the error screen either way.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
            threatDetails.backToSafety(true);
        }
        if (request.isForMainFrame()) {
            String urlString = request.getUrl().toString();
            reportError(view, urlString, BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }

    /**
     * When the flag is on and the failing URL is already the WebView's URL, the navigation is
     * first committed through onHistoryUpdated. The error is then shown only if url and pendingUrl
     * normalize to the same key while a navigation is pending. For example, an error for URL A
     * that arrives after a navigation to URL B began is dropped, as is any URL the normalizer
     * rejects.
     */
    public final void reportError(WebView view, String url, BrowserErrorKind errorKind) {
        boolean enabled = ((Boolean) this.featureFlag.invoke()).booleanValue();
        NavigationTracker navigationTracker = this.tracker;
        String normalizedPendingUrl = null;
        if (enabled && url.equals(view != null ? view.getUrl() : null)) {
            navigationTracker.onHistoryUpdated(url);
        }
        String normalizedUrl = null;
        try {
            normalizedUrl = UrlNormalizer.key(url);
        } catch (InvalidUrlException unused) {
        }
        if (normalizedUrl != null) {
            String pendingUrl = navigationTracker.pendingUrl;
            if (pendingUrl != null) {
                try {
                    normalizedPendingUrl = UrlNormalizer.key(pendingUrl);
                } catch (InvalidUrlException unused) {
                }
            }
            // only errors for the navigation in progress are shown
            if (normalizedUrl.equals(normalizedPendingUrl) && navigationTracker.pendingNavigation != null) {
                navigationTracker.showError(errorKind, url);
            }
        }
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Only entries for the URL the WebView now shows are passed on, so a late callback for an
        // earlier URL does not move the navigation.
        if (((Boolean) this.featureFlag.invoke()).booleanValue() && url != null && url.equals(view != null ? view.getUrl() : null)) {
            this.tracker.onHistoryUpdated(url);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String loadedUrl) {
        if (((Boolean) this.featureFlag.invoke()).booleanValue()) {
            if (loadedUrl == null) {
                return;
            }
            String url = view != null ? view.getUrl() : null;
            String title = view != null ? view.getTitle() : null;
            if (title == null) {
                title = "";
            }
            NavigationTracker navigationTracker = this.tracker;
            String normalizedLoadedUrl = null;
            try {
                normalizedLoadedUrl = UrlNormalizer.key(loadedUrl);
            } catch (InvalidUrlException unused) {
            }
            // This guard and those below return silently on a missing or rejected URL, or when no
            // pending URL, navigation or recorded start exists.
            if (normalizedLoadedUrl == null || url == null) {
                return;
            }
            String normalizedCurrentUrl = null;
            try {
                normalizedCurrentUrl = UrlNormalizer.key(url);
            } catch (InvalidUrlException unused) {
            }
            if (normalizedCurrentUrl == null) {
                return;
            }
            String pendingUrl = navigationTracker.pendingUrl;
            if (pendingUrl == null) {
                return;
            }
            String normalizedPendingUrl = null;
            try {
                normalizedPendingUrl = UrlNormalizer.key(pendingUrl);
            } catch (InvalidUrlException unused) {
            }
            if (normalizedPendingUrl == null) {
                return;
            }
            Object navigation = navigationTracker.pendingNavigation;
            if (navigation == null) {
                return;
            }
            String startedUrl = navigationTracker.startedUrl;
            if (startedUrl == null) {
                return;
            }
            BrowserViewState state = navigationTracker.state;
            // A finish counts only while loading without an error, when the WebView's URL is the
            // pending one and the loaded URL is the started one (already a key) or the pending
            // one.
            if (state.isLoading && state.error == null && normalizedCurrentUrl.equals(normalizedPendingUrl)
                    && (normalizedLoadedUrl.equals(startedUrl) || normalizedLoadedUrl.equals(normalizedPendingUrl))) {
                // Clearing startedUrl makes a repeated onPageFinished for this load stop at the
                // guard above. loadingPage and pageLoadHandled are set because finishPage acts
                // only on a matching, unhandled page.
                navigationTracker.startedUrl = null;
                navigationTracker.loadingPage = navigation;
                navigationTracker.pageLoadHandled = false;
                // The listener first sees the finished page with an empty title, and finishPage
                // then publishes the real title in a second state.
                navigationTracker.setState(new BrowserViewState(url, "", false, null, null, true));
                PageEventHandler.reportPageFinish(Boolean.TRUE, null, url);
                navigationTracker.finishPage(navigation, url, title);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (((Boolean) this.featureFlag.invoke()).booleanValue()) {
            if (url == null) {
                return;
            }
            NavigationTracker navigationTracker = this.tracker;
            // Each start gets a fresh token and is never a redirect. Same-document changes arrive
            // through onHistoryUpdated instead.
            navigationTracker.startNavigation(new Object(), url, false);
            String normalizedUrl = null;
            try {
                normalizedUrl = UrlNormalizer.key(url);
            } catch (InvalidUrlException unused) {
            }
            // Stored as a normalized key, or null for a rejected URL, which makes onPageFinished
            // ignore that load.
            navigationTracker.startedUrl = normalizedUrl;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (((Boolean) this.featureFlag.invoke()).booleanValue()) {
            if (failingUrl == null) {
                return;
            }
            reportError(view, failingUrl, errorCode != WebViewClient.ERROR_UNSAFE_RESOURCE ? errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME ? BrowserErrorKind.NETWORK_ERROR : BrowserErrorKind.UNSUPPORTED_SCHEME : BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
            String urlString = request.getUrl().toString();
            reportError(view, urlString, BrowserErrorKind.HTTP_ERROR);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the certificate, so the load stops before the error is reported.
        handler.cancel();
        String url = error.getUrl();
        reportError(view, url, BrowserErrorKind.SSL_ERROR);
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        String url;
        // didCrash exists only from API 26, so earlier devices always log a termination.
        String eventName = Build.VERSION.SDK_INT >= 26 && detail.didCrash() ? "RENDERER_GONE_CRASHED" : "RENDERER_GONE_TERMINATED";
        AppLog.logError("browser", "renderer", eventName, null);
        NavigationTracker navigationTracker = this.tracker;
        // The error is reported against the URL in flight, else the URL awaiting retry, else the
        // page shown.
        if (navigationTracker.pendingUrl != null) {
            url = navigationTracker.pendingUrl;
        } else {
            BrowserViewState browserViewState = navigationTracker.state;
            url = browserViewState.retryUrl != null ? browserViewState.retryUrl : browserViewState.currentUrl;
        }
        navigationTracker.showError(BrowserErrorKind.RENDERER_GONE, url);
        this.backPressedCallback.invoke();
        // Returning true tells WebView the loss was handled, so the process is not killed; the
        // WebView must not be used afterwards.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!request.isForMainFrame()) {
            return false;
        }
        String urlString = request.getUrl().toString();
        // A URL is allowed exactly when UrlNormalizer.key accepts it, and false lets WebView load
        // it.
        try {
            UrlNormalizer.key(urlString);
            return false;
        } catch (InvalidUrlException unused) {
            // A rejected URL is cancelled by returning true, with UNSUPPORTED_SCHEME shown for the
            // page in view, chosen in the same order as for a renderer loss.
            NavigationTracker navigationTracker = this.tracker;
            String url = navigationTracker.pendingUrl != null ? navigationTracker.pendingUrl : navigationTracker.state.retryUrl != null ? navigationTracker.state.retryUrl : navigationTracker.state.currentUrl;
            navigationTracker.showError(BrowserErrorKind.UNSUPPORTED_SCHEME, url);
            return true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This overload has no frame information, so every URL it receives goes through the same
        // check.
        try {
            UrlNormalizer.key(url);
            return false;
        } catch (InvalidUrlException unused) {
            NavigationTracker navigationTracker = this.tracker;
            String url2 = navigationTracker.pendingUrl != null ? navigationTracker.pendingUrl : navigationTracker.state.retryUrl != null ? navigationTracker.state.retryUrl : navigationTracker.state.currentUrl;
            navigationTracker.showError(BrowserErrorKind.UNSUPPORTED_SCHEME, url2);
            return true;
        }
    }
}
