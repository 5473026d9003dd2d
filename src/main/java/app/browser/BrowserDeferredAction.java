/*
 * Runs a deferred action against BrowserActivity. Mode 0 returns the current WebView, or null when
 * none is alive. Any other mode makes the bookmark controller fetch page info again and returns
 * Unit.
 */
package app.browser;

import android.webkit.WebView;

import com.pelbenor.app.browser.BrowserActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BrowserDeferredAction implements Function0 {
    public final int mode;
    public final BrowserActivity activity;

    public BrowserDeferredAction(BrowserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                BrowserActivity browserActivity = this.activity;
                // Returns null rather than throwing, so callers must null-check the result, as
                // SearchBarClickListener does.
                if (!browserActivity.webViewAlive) {
                    return null;
                }
                WebView webView = browserActivity.webView;
                if (webView != null) {
                    return webView;
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            default:
                // dialogController must be set before invoke, or an uninitialized-property
                // exception is thrown.
                BookmarkController bookmarkController = this.activity.dialogController;
                if (bookmarkController != null) {
                    bookmarkController.fetchPageInfo();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("bookmarkController");
                throw null;
        }
    }
}
