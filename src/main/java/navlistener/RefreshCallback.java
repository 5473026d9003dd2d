package navlistener;

import android.webkit.WebView;

import androidx.webkit.Navigation;
import androidx.webkit.NavigationListener;
import androidx.webkit.Page;

import app.browser.BrowserErrorKind;
import app.browser.BrowserViewState;
import app.browser.NavigationTracker;
import app.browser.PageEventHandler;

import com.pelbenor.app.browser.BrowserActivity;

/**
 * The browser WebView's navigation listener: drives the activity's NavigationTracker, with the
 * Navigation and Page objects as its tokens, where the WebView has NAVIGATION_LISTENER_V1.
 */
public final class RefreshCallback implements NavigationListener {
    public final BrowserActivity activity;

    public RefreshCallback(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNavigationStarted(Navigation navigation) {
        // A same-document navigation only moves the shown URL, as a redirect does.
        this.activity.navigationTracker.startNavigation(navigation, navigation.getUrl(), navigation.isSameDocument());
    }

    @Override
    public final void onNavigationRedirected(Navigation navigation) {
        this.activity.navigationTracker.startNavigation(navigation, navigation.getUrl(), true);
    }

    @Override
    public final void onNavigationCompleted(Navigation navigation) {
        NavigationTracker tracker = this.activity.navigationTracker;
        if (navigation != tracker.pendingNavigation) {
            return;
        }
        String url = navigation.getUrl();
        if (NavigationTracker.emptyResponseCodes.contains(navigation.getStatusCode())) {
            tracker.showError(BrowserErrorKind.EMPTY_RESPONSE, url);
        } else if (navigation.didCommit() && !navigation.didCommitErrorPage()) {
            tracker.onNavigationCommitted(navigation, url);
            if (navigation != tracker.pendingNavigation) {
                return;
            }
            // The committed document loads on until its page's load event.
            tracker.loadingPage = navigation.getPage();
            tracker.pageLoadHandled = false;
            tracker.setState(new BrowserViewState(url, "", true, null, null, true));
        }
    }

    @Override
    public final void onPageLoadEvent(Page page) {
        NavigationTracker tracker = this.activity.navigationTracker;
        WebView view = this.activity.webView;
        String url = view.getUrl();
        String title = view.getTitle();
        if (page != tracker.loadingPage || url == null) {
            return;
        }
        PageEventHandler.reportPageFinish(Boolean.TRUE, null, url);
        tracker.finishPage(page, url, title == null ? "" : title);
    }
}
