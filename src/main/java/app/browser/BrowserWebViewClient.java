package app.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import boundary.BoundaryReflection;
import app.di.AppLog;
import app.history2.InstanceSupplier;
import webkitcompat.DetectionResult;
import webkitinternal.ConverterHolder;
import webkitinternal.ConverterProvider;
import webkitinternal.FeatureRegistry;
import webkitinternal.FeatureSupport;
import webkitinternal.FrameworkCalls;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;
import org.chromium.support_lib_boundary.WebResourceErrorBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Maps WebView callbacks onto NavigationTracker. Page start, page finish, legacy errors and
 * history updates act only while featureFlag yields true; the other callbacks always run.
 */
public final class BrowserWebViewClient extends WebViewClientCompat {

    public final NavigationTracker tracker;
    public final InstanceSupplier featureFlag;
    public final androidx.activity.t_2 backPressedCallback;

    public BrowserWebViewClient(NavigationTracker tracker, InstanceSupplier featureFlag, androidx.activity.t_2 backPressedCallback) {
        super();
        this.tracker = tracker;
        this.featureFlag = featureFlag;
        this.backPressedCallback = backPressedCallback;
    }

    @Override
    public final void a(WebView view, WebResourceRequest request, DetectionResult webResourceError) {
        if (request.isForMainFrame()) {
            String urlString = request.getUrl().toString();
            int errorCode;
            if (androidx.emoji2.text.r_2.u("WEB_RESOURCE_ERROR_GET_CODE")) {
                // converts the boundary object into the framework error on first use
                if ((WebResourceError) webResourceError.frameworkObject == null) {
                    ConverterProvider provider = ConverterHolder.instance;
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler((WebResourceErrorBoundaryInterface) webResourceError.boundaryObject);
                    webResourceError.frameworkObject = (WebResourceError) ((WebkitToCompatConverterBoundaryInterface) provider.converter)
                            .convertWebResourceError(invocationHandler);
                }
                errorCode = ((WebResourceError) webResourceError.frameworkObject).getErrorCode();
            } else {
                errorCode = -1;
            }
            // -16 and -10 are WebViewClient.ERROR_UNSAFE_RESOURCE and ERROR_UNSUPPORTED_SCHEME.
            // Every other code, including -1, becomes NETWORK_ERROR.
            reportError(view, urlString,
                    errorCode != -16 ? errorCode != -10 ? BrowserErrorKind.NETWORK_ERROR : BrowserErrorKind.UNSUPPORTED_SCHEME
                    : BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }

    @Override
    public final void b(WebView view, WebResourceRequest request, DetectionResult threatDetails) {
        if (androidx.emoji2.text.r_2.u("SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY")) {
            FeatureSupport feature = FeatureRegistry.backToSafety;
            if (feature.isFrameworkSupported()) {
                if ((SafeBrowsingResponse) threatDetails.frameworkObject == null) {
                    ConverterProvider provider = ConverterHolder.instance;
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler((SafeBrowsingResponseBoundaryInterface) threatDetails.boundaryObject);
                    threatDetails.frameworkObject = (SafeBrowsingResponse) ((WebkitToCompatConverterBoundaryInterface) provider.converter)
                            .convertSafeBrowsingResponse(invocationHandler);
                }
                FrameworkCalls.backToSafety((SafeBrowsingResponse) threatDetails.frameworkObject);
            } else {
                if (!feature.isWebViewSupported()) {
                    // Throws when neither the framework nor WebView supports the feature.
                    throw FeatureRegistry.unsupportedOperation();
                }
                // The boundary object is converted from the framework response once and cached on
                // threatDetails.
                if ((SafeBrowsingResponseBoundaryInterface) threatDetails.boundaryObject == null) {
                    Class<SafeBrowsingResponseBoundaryInterface> boundaryClass = SafeBrowsingResponseBoundaryInterface.class;
                    ConverterProvider provider = ConverterHolder.instance;
                    SafeBrowsingResponse response = (SafeBrowsingResponse) threatDetails.frameworkObject;
                    threatDetails.boundaryObject = (SafeBrowsingResponseBoundaryInterface) BoundaryReflection.castTo(boundaryClass,
                            ((WebkitToCompatConverterBoundaryInterface) provider.converter).convertSafeBrowsingResponse(response));
                }
                ((SafeBrowsingResponseBoundaryInterface) threatDetails.boundaryObject).backToSafety(true);
            }
        }
        if (request.isForMainFrame()) {
            String urlString = request.getUrl().toString();
            reportError(view, urlString, BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }

    /**
     * Nothing is shown when url is unusable, when pendingUrl is unusable, or when no token is
     * pending. The comparison uses normalized forms of both URLs.
     */
    public final void reportError(WebView view, String url, BrowserErrorKind errorKind) {
        boolean enabled = ((Boolean) this.featureFlag.get()).booleanValue();
        NavigationTracker navigationTracker = this.tracker;
        String normalizedPendingUrl = null;
        // A URL the view already shows first goes through onHistoryUpdated, so a pending
        // navigation can commit before the error is matched.
        if (enabled && url.equals(view != null ? view.getUrl() : null)) {
            navigationTracker.onHistoryUpdated(url);
        }
        String normalizedUrl = null;
        try {
            normalizedUrl = androidx.emoji2.text.r_2.v(url);
        } catch (InvalidUrlException unused) {
        }
        if (normalizedUrl != null) {
            String pendingUrl = navigationTracker.pendingUrl;
            if (pendingUrl != null) {
                try {
                    normalizedPendingUrl = androidx.emoji2.text.r_2.v(pendingUrl);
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
        if (((Boolean) this.featureFlag.get()).booleanValue() && url != null && url.equals(view != null ? view.getUrl() : null)) {
            this.tracker.onHistoryUpdated(url);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String loadedUrl) {
        if (((Boolean) this.featureFlag.get()).booleanValue()) {
            if (loadedUrl == null) {
                return;
            }
            String url = view != null ? view.getUrl() : null;
            String title = view != null ? view.getTitle() : null;
            // A missing title becomes an empty string.
            if (title == null) {
                title = "";
            }
            NavigationTracker navigationTracker = this.tracker;
            String normalizedLoadedUrl = null;
            try {
                normalizedLoadedUrl = androidx.emoji2.text.r_2.v(loadedUrl);
            } catch (InvalidUrlException unused) {
            }
            if (normalizedLoadedUrl == null || url == null) {
                return;
            }
            String normalizedCurrentUrl = null;
            try {
                normalizedCurrentUrl = androidx.emoji2.text.r_2.v(url);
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
                normalizedPendingUrl = androidx.emoji2.text.r_2.v(pendingUrl);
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
            if (state.isLoading && state.error == null && normalizedCurrentUrl.equals(normalizedPendingUrl)
                    && (normalizedLoadedUrl.equals(startedUrl) || normalizedLoadedUrl.equals(normalizedPendingUrl))) {
                // Clearing startedUrl makes later finish callbacks for the same start return
                // early.
                navigationTracker.startedUrl = null;
                // Primed so that finishPage below accepts this token. The state set next has an
                // empty title, which finishPage replaces. This is the only place
                // hasCommittedDocument becomes true.
                navigationTracker.loadingPage = navigation;
                navigationTracker.pageLoadHandled = false;
                navigationTracker.setState(new BrowserViewState(url, "", false, null, null, true));
                PageEventHandler.reportPageFinish(Boolean.TRUE, null, url);
                navigationTracker.finishPage(navigation, url, title);
            }
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (((Boolean) this.featureFlag.get()).booleanValue()) {
            if (url == null) {
                return;
            }
            NavigationTracker navigationTracker = this.tracker;
            navigationTracker.startNavigation(new Object(), url, false);
            String normalizedUrl = null;
            try {
                normalizedUrl = androidx.emoji2.text.r_2.v(url);
            } catch (InvalidUrlException unused) {
            }
            // Holds the normalized form that onPageFinished compares against, or null for an
            // unusable URL.
            navigationTracker.startedUrl = normalizedUrl;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (((Boolean) this.featureFlag.get()).booleanValue()) {
            if (failingUrl == null) {
                return;
            }
            reportError(view, failingUrl, errorCode != -16 ? errorCode != -10 ? BrowserErrorKind.NETWORK_ERROR : BrowserErrorKind.UNSUPPORTED_SCHEME : BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only main-frame statuses of 400 and above count.
        if (request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
            String urlString = request.getUrl().toString();
            reportError(view, urlString, BrowserErrorKind.HTTP_ERROR);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        String url = error.getUrl();
        reportError(view, url, BrowserErrorKind.SSL_ERROR);
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        String url;
        String eventName = Build.VERSION.SDK_INT >= 26 && detail.didCrash() ? "RENDERER_GONE_CRASHED" : "RENDERER_GONE_TERMINATED";
        AppLog.record("browser", "renderer", eventName, null);
        NavigationTracker navigationTracker = this.tracker;
        if (navigationTracker.pendingUrl != null) {
            url = navigationTracker.pendingUrl;
        } else {
            BrowserViewState browserViewState = navigationTracker.state;
            url = browserViewState.retryUrl != null ? browserViewState.retryUrl : browserViewState.currentUrl;
        }
        navigationTracker.showError(BrowserErrorKind.RENDERER_GONE, url);
        this.backPressedCallback.a();
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!request.isForMainFrame()) {
            return false;
        }
        String urlString = request.getUrl().toString();
        try {
            androidx.emoji2.text.r_2.v(urlString);
            return false;
        } catch (InvalidUrlException unused) {
            NavigationTracker navigationTracker = this.tracker;
            String url = navigationTracker.pendingUrl != null ? navigationTracker.pendingUrl : navigationTracker.state.retryUrl != null ? navigationTracker.state.retryUrl : navigationTracker.state.currentUrl;
            navigationTracker.showError(BrowserErrorKind.UNSUPPORTED_SCHEME, url);
            return true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            androidx.emoji2.text.r_2.v(url);
            return false;
        } catch (InvalidUrlException unused) {
            NavigationTracker navigationTracker = this.tracker;
            String url2 = navigationTracker.pendingUrl != null ? navigationTracker.pendingUrl : navigationTracker.state.retryUrl != null ? navigationTracker.state.retryUrl : navigationTracker.state.currentUrl;
            navigationTracker.showError(BrowserErrorKind.UNSUPPORTED_SCHEME, url2);
            return true;
        }
    }
}
