/*
 * Maps WebView load errors and safe-browsing hits on main-frame requests to a BrowserErrorKind
 * that is passed to reportError. Method a reads the error code from the DetectionResult,
 * converting its boundary object to a framework WebResourceError once and caching it in
 * frameworkObject. Method b first sends the page back to safety, using the framework response when
 * the platform supports that and otherwise the boundary interface, then reports UNSAFE_RESOURCE.
 * Both conversions go through the converter held by ConverterHolder.instance.
 */
package app.browser;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;
import androidx.webkit.WebViewClientCompat;
import boundary.BoundaryReflection;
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

// Library code of app/browser/BrowserWebViewClient: the webkit (WebResourceErrorCompat.getErrorCode,
// SafeBrowsingResponseCompat.backToSafety, WebViewFeature.isFeatureSupported) bodies R8 inlined into
// its error and safe-browsing callbacks. The built class calls the public androidx.webkit API instead.
final class BrowserWebViewClient extends WebViewClientCompat {
    @Override
    public final void a(WebView view, WebResourceRequest request, DetectionResult webResourceError) {
        // Errors on subframe requests are dropped here, so only a main-frame failure reaches
        // reportError.
        if (request.isForMainFrame()) {
            String urlString = request.getUrl().toString();
            int errorCode;
            // When r_2.u returns false for this feature name, the code is set to -1, which later
            // maps to NETWORK_ERROR.
            if (androidx.emoji2.text.r_2.u("WEB_RESOURCE_ERROR_GET_CODE")) {
                // converts the boundary object into the framework error on first use
                if ((WebResourceError) webResourceError.frameworkObject == null) {
                    ConverterProvider provider = ConverterHolder.instance;
                    // The invocation handler behind the boundary proxy is handed to the converter,
                    // which returns the framework error object stored for later calls.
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
        // When r_2.u returns false for this name, the back-to-safety step is skipped, but a
        // main-frame request is still reported below.
        if (androidx.emoji2.text.r_2.u("SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY")) {
            FeatureSupport feature = FeatureRegistry.backToSafety;
            // On the framework path the boundary object is converted to a SafeBrowsingResponse
            // once, cached, and then used for backToSafety.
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
                    // This conversion runs the other way: the framework response goes through the
                    // converter and castTo wraps the result as the boundary interface.
                    threatDetails.boundaryObject = (SafeBrowsingResponseBoundaryInterface) BoundaryReflection.castTo(boundaryClass,
                            ((WebkitToCompatConverterBoundaryInterface) provider.converter).convertSafeBrowsingResponse(response));
                }
                ((SafeBrowsingResponseBoundaryInterface) threatDetails.boundaryObject).backToSafety(true);
            }
        }
        // The report comes after the back-to-safety step; if that step throws because the feature
        // is unsupported, no report is made.
        if (request.isForMainFrame()) {
            String urlString = request.getUrl().toString();
            reportError(view, urlString, BrowserErrorKind.UNSAFE_RESOURCE);
        }
    }
}
