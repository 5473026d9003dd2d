/*
 * Lets a WebView load a page only when its URL scheme is exactly "https"; every other navigation
 * is cancelled.
 */
package app.privacy;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public final class HttpsOnlyWebClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true tells the WebView not to load the URL. The comparison is case-sensitive,
        // and a URL with no scheme (null) is also blocked.
        return !Objects.equals(request.getUrl().getScheme(), "https");
    }
}
