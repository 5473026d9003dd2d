/*
 * Keeps the navigation state behind one browser view and publishes each change through setState. A
 * navigation runs startNavigation, then onNavigationCommitted (via onHistoryUpdated), then
 * finishPage; showError and reset end it early. Navigations and pages are identity tokens, so a
 * callback carrying a superseded token is ignored. pendingUrl holds the raw URL, while the
 * retryUrl field holds a normalized key. BrowserWebViewClient also reads and writes the public
 * fields.
 */
package app.browser;

import java.util.Objects;
import java.util.Set;

public final class NavigationTracker {

    public static final Set emptyResponseCodes = kotlin.collections.SetsKt.setOf(new Integer[]{204, 205});
    public static final kotlin.ranges.IntRange successCodeRange = new kotlin.ranges.IntRange(200, 399);

    public final BrowserActivityCallback stateListener;
    public final BrowserActivityCallback analytics;
    /**
     * finishPage reports to analytics only when this is true.
     */
    public final boolean reportsAnalytics;

    public String pendingUrl;
    public Object loadingPage;
    /**
     * Set once finishPage has applied the loading page, so a repeated call for it does nothing.
     */
    public boolean pageLoadHandled;
    public String startedUrl;
    public String retryUrl;
    public BrowserViewState state;
    public Object pendingNavigation;

    public NavigationTracker(String initialUrl, BrowserActivityCallback stateListener, BrowserActivityCallback analytics, boolean reportsAnalytics, PageEventHandler pageEventHandler) {
        this.stateListener = stateListener;
        this.analytics = analytics;
        this.reportsAnalytics = reportsAnalytics;
        this.state = new BrowserViewState(initialUrl, "", true, (BrowserErrorKind) null, (String) null, false);
    }

    /**
     * Clears every pending field and stores the error with navigationUrl as the state's retryUrl.
     * The current URL and title stay behind the error.
     */
    public final void showError(BrowserErrorKind errorKind, String navigationUrl) {
        if (this.retryUrl != null) {
            String normalizedUrl;
            try {
                normalizedUrl = UrlNormalizer.key(navigationUrl);
            } catch (InvalidUrlException unused) {
                normalizedUrl = null;
            }
            // a failure of the URL that is being retried clears the error state instead
            if (Objects.equals(normalizedUrl, this.retryUrl)) {
                reset();
                return;
            }
        }
        this.pendingNavigation = null;
        this.pendingUrl = null;
        this.loadingPage = null;
        this.pageLoadHandled = false;
        this.startedUrl = null;
        // mask 35 keeps currentUrl and title
        setState(BrowserViewState.copy$default(this.state, null, null, false, errorKind, navigationUrl, 35));
        PageEventHandler.reportPageFinish(Boolean.FALSE, errorKind, navigationUrl);
    }

    public final void onHistoryUpdated(String currentUrl) {
        String normalizedUrl;
        try {
            normalizedUrl = UrlNormalizer.key(currentUrl);
        } catch (InvalidUrlException unused) {
            normalizedUrl = null;
        }
        if (normalizedUrl == null) {
            return;
        }
        if (this.state.error != null) {
            return;
        }
        // While loading, a history update commits the pending navigation. When idle after a
        // finished page, it is a same-document change applied as a redirect that only moves
        // currentUrl. Other combinations do nothing.
        Object obj = this.pendingNavigation;
        if (this.state.isLoading && obj != null) {
            onNavigationCommitted(obj, currentUrl);
        } else if (!this.state.isLoading && this.state.hasCommittedDocument) {
            startNavigation(new Object(), currentUrl, true);
        }
    }

    public final void onNavigationCommitted(Object navigation, String currentUrl) {
        // A commit for a navigation other than the pending one is stale and ignored.
        if (navigation != this.pendingNavigation) {
            return;
        }
        String normalizedUrl;
        try {
            normalizedUrl = UrlNormalizer.key(currentUrl);
        } catch (InvalidUrlException unused) {
            normalizedUrl = null;
        }
        if (normalizedUrl == null) {
            showError(BrowserErrorKind.UNSUPPORTED_SCHEME, this.state.currentUrl);
            return;
        }
        // pendingUrl follows the committed URL, which onPageFinished and reportError then compare
        // against.
        this.pendingUrl = currentUrl;
        // Once any page has finished, the shown URL waits for finishPage instead of following each
        // commit.
        if (this.state.hasCommittedDocument) {
            return;
        }
        // mask 62 replaces only currentUrl
        setState(BrowserViewState.copy$default(this.state, currentUrl, null, false, null, null, 62));
    }

    public final void startNavigation(Object navigation, String url, boolean isRedirect) {
        // A redirect only moves currentUrl, and only for an accepted URL; the pending fields stay
        // as they are.
        if (isRedirect) {
            String normalizedUrl;
            try {
                normalizedUrl = UrlNormalizer.key(url);
            } catch (InvalidUrlException unused) {
                normalizedUrl = null;
            }
            if (normalizedUrl != null) {
                setState(BrowserViewState.copy$default(this.state, url, null, false, null, null, 62));
            }
            return;
        }
        String checkedUrl;
        try {
            checkedUrl = UrlNormalizer.key(url);
        } catch (InvalidUrlException unused2) {
            checkedUrl = null;
        }
        if (checkedUrl == null) {
            this.pendingNavigation = navigation;
            this.pendingUrl = null;
            this.loadingPage = null;
            this.pageLoadHandled = false;
            showError(BrowserErrorKind.UNSUPPORTED_SCHEME, this.state.currentUrl);
            return;
        }
        String normalizedUrl = null;
        try {
            normalizedUrl = UrlNormalizer.key(url);
        } catch (InvalidUrlException unused3) {
        }
        // The retry target survives only a navigation to that same key, so its failure resets
        // rather than showing an error again.
        if (!Objects.equals(normalizedUrl, this.retryUrl)) {
            this.retryUrl = null;
        }
        this.pendingNavigation = navigation;
        this.pendingUrl = url;
        this.loadingPage = null;
        this.pageLoadHandled = false;
        // mask 34 keeps the title and clears error and retryUrl
        setState(BrowserViewState.copy$default(this.state, this.state.hasCommittedDocument ? this.state.currentUrl : url, null, true, null, null, 34));
    }

    public final void finishPage(Object page, String loadedUrl, String loadedTitle) {
        if (page == this.loadingPage && !this.pageLoadHandled) {
            String normalizedUrl;
            try {
                normalizedUrl = UrlNormalizer.key(loadedUrl);
            } catch (InvalidUrlException unused) {
                normalizedUrl = null;
            }
            if (normalizedUrl != null) {
                this.pageLoadHandled = true;
                // Keeps the first 512 characters of the title; shorter titles pass unchanged.
                String valueTruncatedUtf8 = kotlin.text.StringsKt.take(loadedTitle, 512);
                // mask 56 keeps error and retryUrl
                setState(BrowserViewState.copy$default(this.state, loadedUrl, valueTruncatedUtf8, false, null, null, 56));
                if (this.reportsAnalytics) {
                    this.analytics.invoke(new LoadedPage(loadedUrl, valueTruncatedUtf8));
                }
            }
        }
    }

    /**
     * Ends any navigation like showError but clears the error and retryUrl, keeping currentUrl and
     * title.
     */
    public final void reset() {
        this.pendingNavigation = null;
        this.pendingUrl = null;
        this.loadingPage = null;
        this.pageLoadHandled = false;
        this.startedUrl = null;
        setState(BrowserViewState.copy$default(this.state, null, null, false, null, null, 35));
    }

    public final void setState(BrowserViewState newState) {
        // Stored before notifying, so a listener reading state sees the new value.
        this.state = newState;
        this.stateListener.invoke(newState);
    }
}
