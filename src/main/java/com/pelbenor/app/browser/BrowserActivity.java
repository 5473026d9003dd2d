package com.pelbenor.app.browser;

import app.applock.AppLockLifecycleCallbacks;
import app.applock.CallbackRegistry;

import app.di.AppLog;

import app.browser.AddressBarController;
import app.browser.BookmarkController;
import app.browser.BrowserActivityCallback;
import app.browser.BrowserChromeClient;
import app.browser.BrowserDeferredAction;
import app.browser.BrowserDownloadListener;
import app.browser.BrowserErrorKind;
import app.browser.BrowserViewState;
import app.browser.BrowserWebViewClient;
import app.browser.InvalidUrlException;
import app.browser.NavigationTracker;
import app.browser.PageEventHandler;
import app.browser.ToolbarClickListener;
import app.browser.UrlNormalizer;

import app.pelbenor.AppComponents;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.pelbenor.app.PelbeNorApplication;
import com.pelbenor.app.MainActivity;
import com.pelbenor.app.R;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import navlistener.RefreshCallback;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import app.storage.StorageHelper;

import app.history2.InstanceSupplier;

/**
 * Hosts a {@link WebView} beneath the browser chrome of {@link AddressBarController}; the
 * navigation state lives in {@link NavigationTracker}.
 */
public final class BrowserActivity extends AppCompatActivity {

    /** Navigation state of the current page. */
    public NavigationTracker navigationTracker;

    /**
     * Replaced by recreateWebView after destruction; check webViewAlive before using it.
     */
    public WebView webView;
    /** The address bar and toolbar chrome. */
    public AddressBarController chrome;
    /** The bookmarks dialog; {@code null} when the app runtime is unavailable. */
    public BookmarkController dialogController;
    /** The WebView's navigation listener; retained so it can be removed before destruction. */
    public RefreshCallback navigationListener;
    /** Whether the WebView has not been destroyed yet. */
    public boolean webViewAlive = true;
    /** The error last rendered; a repeat is not logged again. */
    public BrowserErrorKind lastError;
    /** Set while the app lock blocked creation; the activity is recreated once unlocked. */
    public boolean recreatePending;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(locale.LocaleHelper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is configured only after consent is accepted; without it, return to Main
        // without creating a WebView.
        PelbeNorApplication app = getApplication() instanceof PelbeNorApplication
                ? (PelbeNorApplication) getApplication() : null;
        // If the Application is not an PelbeNorApplication, the consent check is skipped and
        // creation continues.
        if (app != null && !app.ensureInitialized()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        AppLockLifecycleCallbacks lockCallbacks = getApplication() instanceof PelbeNorApplication
                ? ((PelbeNorApplication) getApplication()).getRuntime().activityTracker : null;
        // While locked, onCreate stops before setContentView, so chrome, webView and
        // navigationTracker stay null. The other callbacks check for that, and onResume recreates
        // the activity once unlocked.
        if (lockCallbacks != null && lockCallbacks.showLockIfNeeded(this)) {
            recreatePending = true;
            return;
        }
        String initialUrl;
        try {
            // A missing extra is passed on as an empty string; an InvalidUrlException from it
            // closes the activity.
            String extraUrl = getIntent().getStringExtra(EXTRA_URL);
            initialUrl = UrlNormalizer.normalize(extraUrl == null ? "" : extraUrl);
        } catch (InvalidUrlException e) {
            // A malformed launch closes the activity and logs only a fixed reason.
            AppLog.warn("browser", "intent", "INVALID_ARGUMENT");
            finish();
            return;
        }
        setContentView(R.layout.activity_browser);
        webView = findViewById(R.id.web_view);

        chrome = new AddressBarController(
                this,
                new BrowserDeferredAction(this, 0),
                new BrowserActivityCallback(1, this, BrowserActivity.class, "navigateTo", "navigateTo(Ljava/lang/String;)V", 0, 0, 0));
        // Bookmarks and site options exist only with the app runtime. renderState and onDestroy
        // skip them while dialogController is null.
        if (app != null) {
            StorageHelper siteCache = AppComponents.getInstance(app.getRuntime(), app).teenSitesCache;
            dialogController = new BookmarkController(this, siteCache, chrome);
            chrome.siteOptionsAction = new BrowserDeferredAction(this, 1);
        }
        navigationTracker = new NavigationTracker(initialUrl,
                new BrowserActivityCallback(1, this, BrowserActivity.class, "renderState", "renderState(Lcom/pelbenor/app/browser/BrowserViewState;)V", 0, 0, 1),
                new BrowserActivityCallback(1, this, BrowserActivity.class, "recordHistory", "recordHistory(Lcom/pelbenor/app/browser/BrowserLoadedPage;)V", 0, 0, 2),
                getIntent().getBooleanExtra(EXTRA_RECORD_HISTORY, true),
                new PageEventHandler(0));
        if (savedInstanceState != null) {
            String savedUrl = savedInstanceState.getString(STATE_CURRENT_URL);
            BrowserViewState restored = null;
            if (savedUrl != null) {
                try {
                    // If UrlNormalizer.key rejects the saved URL, nothing from the checkpoint is used.
                    UrlNormalizer.key(savedUrl);
                    String errName = savedInstanceState.getString(STATE_ERROR);
                    BrowserErrorKind restoredError;
                    try {
                        // A name that is not a BrowserErrorKind constant restores as no error
                        // instead of failing creation.
                        restoredError = errName == null ? null : BrowserErrorKind.valueOf(errName);
                    } catch (IllegalArgumentException unknownError) {
                        restoredError = null;
                    }
                    String restoredRetryUrl = savedInstanceState.getString(STATE_RETRY_URL);
                    if (restoredRetryUrl != null) {
                        try {
                            // A rejected retry URL is dropped on its own; the rest of the
                            // checkpoint is kept.
                            UrlNormalizer.key(restoredRetryUrl);
                        } catch (InvalidUrlException invalidRetry) {
                            restoredRetryUrl = null;
                        }
                    }
                    String restoredTitle = savedInstanceState.getString(STATE_TITLE);
                    restored = new BrowserViewState(
                            savedUrl,
                            restoredTitle == null ? "" : restoredTitle,
                            savedInstanceState.getBoolean(STATE_LOADING, false),
                            restoredError,
                            restoredRetryUrl,
                            savedInstanceState.getBoolean(STATE_HAS_COMMITTED_DOCUMENT, false));
                } catch (InvalidUrlException invalidCurrent) {
                    // Ignore a malformed checkpoint; the fresh URL stays in control.
                }
            }
            if (restored != null) {
                // Pending load, redirect, error and gesture data are cleared, so setState
                // starts from the restored state alone.
                NavigationTracker tracker = navigationTracker;
                tracker.pendingUrl = null;
                tracker.pendingNavigation = null;
                tracker.loadingPage = null;
                tracker.pageLoadHandled = false;
                tracker.startedUrl = null;
                tracker.setState(restored);
            }
        }
        // The first paint comes from the tracker's state, before the WebView has any clients that
        // could call back.
        renderState(navigationTracker.state);
        configureWebView();

        getOnBackPressedDispatcher().addCallback(this, new CallbackRegistry(this, 2));
        findViewById(R.id.reload_button).setOnClickListener(new ToolbarClickListener(this, 3));
        findViewById(R.id.forward_button).setOnClickListener(new ToolbarClickListener(this, 1));
        findViewById(R.id.edit_button).setOnClickListener(new ToolbarClickListener(this, 2));
        findViewById(R.id.cancel_button).setOnClickListener(new ToolbarClickListener(this, 6));
        findViewById(R.id.history_button).setOnClickListener(new ToolbarClickListener(this, 4));
        findViewById(R.id.bookmarks_button).setOnClickListener(new ToolbarClickListener(this, 5));
        findViewById(R.id.back_button).setOnClickListener(new ToolbarClickListener(this, 0));

        // Registered before the first load.
        registerNavigationListener();

        // A fresh start loads the initial URL; a restored one restores the WebView's own state
        // unless the page ended in an error, and reloads the saved URL if that fails.
        if (savedInstanceState == null) {
            webView.loadUrl(initialUrl);
        } else if (navigationTracker.state.error == null) {
            // Reached only when the restored state has no error. An errored checkpoint keeps its
            // overlay and loads nothing until reloadCurrentPage.
            Bundle webState = savedInstanceState.getBundle(STATE_WEBVIEW);
            WebBackForwardList restoredList =
                    webState != null ? webView.restoreState(webState) : null;
            // A missing bundle or a null result from restoreState both fall back to loading the
            // saved URL.
            if (restoredList == null) {
                webView.loadUrl(navigationTracker.state.currentUrl);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Invalidate pending bookmark work and close its dialog.
        BookmarkController controller = dialogController;
        if (controller != null) {
            controller.requestCount++;
            AlertDialog dialog = controller.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        if (chrome != null) {
            // The pulse loop is stopped here as well as in onPause, so no tick runs after
            // destruction.
            chrome.pulseRunning = false;
            chrome.pulseHost.removeCallbacks(chrome.pulseTick);
        }
        // Remove the navigation listener first so nothing fires into the dying WebView.
        unregisterNavigationListener();
        // The WebView is stopped and detached from its parent before destroy(). webViewAlive then
        // stays false, so later calls skip it.
        if (webView != null && webViewAlive) {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webViewAlive = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        if (chrome != null) {
            chrome.pulseRunning = false;
            chrome.pulseHost.removeCallbacks(chrome.pulseTick);
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The pulseRunning check stops a repeated resume from starting a second tick loop.
        if (chrome != null && !chrome.pulseRunning) {
            chrome.pulseRunning = true;
            chrome.pulseHost.post(chrome.pulseTick);
        }
        if (recreatePending) {
            PelbeNorApplication app = getApplication() instanceof PelbeNorApplication
                    ? (PelbeNorApplication) getApplication() : null;
            AppLockLifecycleCallbacks lockCallbacks = app != null ? app.getRuntime().activityTracker : null;
            // With no lock available, a pending recreate goes ahead; while still locked it waits
            // for a later resume.
            if (lockCallbacks == null || !lockCallbacks.showLockIfNeeded(this)) {
                recreatePending = false;
                recreate();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NavigationTracker tracker = navigationTracker;
        // Null when onCreate returned early (no consent, locked or a rejected URL); nothing is
        // saved then.
        if (tracker == null) {
            return;
        }
        BrowserViewState state = tracker.state;
        outState.putString(STATE_CURRENT_URL, state.currentUrl);
        outState.putString(STATE_TITLE, state.title);
        outState.putBoolean(STATE_LOADING, state.isLoading);
        // Saved by enum name, read back with valueOf in onCreate.
        outState.putString(STATE_ERROR, state.error == null ? null : state.error.name());
        outState.putString(STATE_RETRY_URL, state.retryUrl);
        outState.putBoolean(STATE_HAS_COMMITTED_DOCUMENT, state.hasCommittedDocument);
        // A destroyed WebView has no state to save.
        if (webView != null && webViewAlive) {
            Bundle webState = new Bundle();
            webView.saveState(webState);
            outState.putBundle(STATE_WEBVIEW, webState);
        }
    }

    /** Configures every browser-owned WebView setting and client in one place. */
    public final void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Web content may not open files or content:// URIs.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Mixed content is never loaded.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Popups and new windows are denied.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Media playback requires a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setGeolocationEnabled(false);

        // Enable Safe Browsing where the WebView supports it.
        if (WebViewFeature.isFeatureSupported("SAFE_BROWSING_ENABLE")) {
            WebSettings safeBrowsingSettings = webView.getSettings();
            WebSettingsCompat.setSafeBrowsingEnabled(safeBrowsingSettings, true);
        }

        // Cookies are on, but third-party cookies are not.
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(webView, false);

        webView.setWebViewClient(
                new BrowserWebViewClient(navigationTracker, new InstanceSupplier(3),
                        () -> {
                            handleRendererGone();
                            return Unit.INSTANCE;
                        }));

        webView.setWebChromeClient(new BrowserChromeClient(this));

        webView.setDownloadListener(new BrowserDownloadListener(this));
    }

    /** Closes the URL editor, else goes back in the WebView history, else finishes. */
    public final void handleBack() {
        if (chrome.keyboardContainer.getVisibility() == View.VISIBLE) {
            chrome.hideUrlEditor();
            return;
        }
        // webViewAlive is checked first so a destroyed WebView is never queried.
        if (webViewAlive && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    /**
     * The renderer process is gone (the client has already shown RENDERER_GONE): the dead WebView
     * is detached and destroyed; a retry or a new navigation builds a fresh one.
     */
    public final void handleRendererGone() {
        if (webView == null || !webViewAlive) {
            return;
        }
        unregisterNavigationListener();
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
        webViewAlive = false;
    }

    /**
     * Registers the WebView navigation listener on the main thread, where the WebView supports
     * the NAVIGATION_LISTENER feature.
     */
    public final void registerNavigationListener() {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.NAVIGATION_LISTENER_V1)) {
            return;
        }
        // Kept in navigationListener so unregisterNavigationListener can remove it; a null field
        // means none is registered.
        RefreshCallback listener = navigationListener = new RefreshCallback(this);
        WebView view = webView;
        // Listener callbacks are delivered on the main thread.
        Executor executor = new Handler(Looper.getMainLooper())::post;
        WebViewCompat.addNavigationListener(view, executor, listener);
    }

    /** Replaces a destroyed WebView with a fresh, configured one in the same container. */
    public final void recreateWebView() {
        // The new view reuses the web_view id so findViewById keeps finding it, and it goes in at
        // index 0 of chrome_row.
        ViewGroup row = findViewById(R.id.chrome_row);
        WebView view = new WebView(this);
        view.setId(R.id.web_view);
        webView = view;
        row.addView(view, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Marked alive before configuration, so back navigation and state saving use the new view.
        webViewAlive = true;
        configureWebView();
    }

    /** Unregisters the navigation listener so it cannot leak into a dead Activity. */
    public final void unregisterNavigationListener() {
        final RefreshCallback listener = navigationListener;
        if (listener == null) {
            return;
        }
        // Cleared before the alive and feature checks, so a second call does nothing even when
        // removal was skipped.
        navigationListener = null;
        if (!webViewAlive || !WebViewFeature.isFeatureSupported(WebViewFeature.NAVIGATION_LISTENER_V1)) {
            return;
        }
        try {
            final WebView wv = webView;
            WebViewCompat.removeNavigationListener(wv, listener);
        } catch (UnsupportedOperationException ignored) {
            AppLog.warn("browser", "navigation.remove", "FEATURE_UNSUPPORTED");
        }
    }

    /** Repaints the chrome, bookmark state and overlays for a new navigation state. */
    public final void renderState(BrowserViewState state) {
        AddressBarController bar = chrome;
        AppCompatActivity hostActivity = bar.activity;
        boolean hasCommitted = state.hasCommittedDocument;
        String url = state.currentUrl;
        final BrowserErrorKind error = state.error;
        bar.pageInfo = state;
        // Site info resets only when a committed URL differs from the last one; uncommitted
        // navigations keep the previous site's info.
        if (hasCommitted && !Objects.equals(url, bar.committedUrl)) {
            bar.committedUrl = url;
            bar.currentTitle = "";
            bar.currentDomain = "";
            bar.setFavicon(null);
        }
        bar.renderUrl();
        for (int id : new int[]{R.id.forward_button, R.id.history_button}) {
            hostActivity.findViewById(id).setEnabled(hasCommitted);
            // Forward and history stay disabled, shown at 0.4 alpha, until a document commits.
            hostActivity.findViewById(id).setAlpha(hasCommitted ? 1.0f : 0.4f);
        }
        bar.renderProgress();
        // Keep the bookmark state bound to the committed page.
        BookmarkController controller = dialogController;
        if (controller != null) {
            String title = state.title;
            // A blank title is replaced by the URL's host. A URL without a host,
            // such as "about:blank", gives "".
            if (StringsKt.isBlank(title)) {
                title = Uri.parse(url).getHost();
                if (title == null) {
                    title = "";
                }
            }
            controller.lastQuery = StringsKt.take(title, 512);
            String committedUrl;
            // Only a committed document binds a bookmark URL. An IllegalArgumentException from
            // UrlNormalizer.normalize makes the page count as uncommitted.
            if (!hasCommitted) {
                committedUrl = null;
            } else {
                try {
                    committedUrl = UrlNormalizer.normalize(url);
                } catch (IllegalArgumentException invalidTemporary) {
                    committedUrl = null;
                }
            }
            // A new bound URL invalidates pending lookups, closes the dialog and resets the
            // bookmark flags before a new lookup. Re-rendering the same URL changes nothing.
            if (!Objects.equals(controller.url, committedUrl)) {
                controller.requestCount++;
                AlertDialog dialog = controller.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                controller.url = committedUrl;
                controller.title = null;
                controller.ready = false;
                controller.loading = false;
                controller.refreshUi();
                controller.fetchPageInfo();
            }
        }
        // Loading overlay
        findViewById(R.id.loading_overlay).setVisibility(
                state.isLoading ? View.VISIBLE : View.GONE);
        // Error overlay
        findViewById(R.id.error_overlay).setVisibility(
                error == null ? View.GONE : View.VISIBLE);
        if (error != null) {
            ((TextView) findViewById(R.id.error_text)).setText(error.messageRes);
        }
        // lastError is updated on every render, including to null. So A, A logs once, but A, none,
        // A logs twice; RENDERER_GONE is never logged here.
        if (error != null && error != lastError
                && error != BrowserErrorKind.RENDERER_GONE) {
            // Only the scheme of the failed URL is logged, never its host or path.
            final String errorUrl = state.retryUrl;
            final Uri errorUri = errorUrl == null ? null : Uri.parse(errorUrl);
            final String scheme = errorUri == null ? null : errorUri.getScheme();
            String protocol = scheme == null ? "" : scheme;
            // Any scheme other than http or https, or no retry URL at all, is logged as
            // "load.unknown".
            if (!protocol.equals("http") && !protocol.equals("https")) {
                protocol = "unknown";
            }
            AppLog.warn("browser", "load.".concat(protocol), error.name());
        }
        lastError = error;
    }

    /** Retries the failed load, recreating the WebView and its listener if they were released. */
    public final void reloadCurrentPage() {
        NavigationTracker tracker = navigationTracker;
        BrowserViewState state = tracker.state;
        final String target = state.retryUrl;
        // Nothing to retry without a retry URL.
        if (target == null) {
            return;
        }
        tracker.pendingUrl = null;
        tracker.pendingNavigation = null;
        tracker.loadingPage = null;
        tracker.pageLoadHandled = false;
        tracker.startedUrl = null;
        // A committed page keeps its URL in the state; otherwise the retry target becomes the
        // shown URL.
        tracker.setState(BrowserViewState.copy$default(state, state.hasCommittedDocument ? state.currentUrl : target,
                null, true, null, null, 34));
        // The WebView and its listener may have been released, so both are rebuilt before loading.
        if (!webViewAlive) {
            recreateWebView();
        }
        if (navigationListener == null) {
            registerNavigationListener();
        }
        webView.loadUrl(target);
    }

    /**
     * HTTP status codes whose responses carry no body.
     */
    public static final Set<Integer> NO_CONTENT_CODES = SetsKt.setOf(new Integer[]{204, 205});

    /** Intent extra holding the URL to open. */
    public static final String EXTRA_URL = "com.pelbenor.app.browser.extra.URL";
    /** Intent extra: whether loaded pages are recorded in history (default true). */
    public static final String EXTRA_RECORD_HISTORY = "com.pelbenor.app.browser.extra.RECORD_HISTORY";

    /**
     * Keys for the saved instance state; onCreate reads back the same keys.
     */
    private static final String STATE_CURRENT_URL = "browser.currentUrl";
    private static final String STATE_TITLE = "browser.title";
    private static final String STATE_LOADING = "browser.loading";
    private static final String STATE_ERROR = "browser.error";
    private static final String STATE_RETRY_URL = "browser.retryUrl";
    private static final String STATE_HAS_COMMITTED_DOCUMENT = "browser.hasCommittedDocument";
    private static final String STATE_WEBVIEW = "browser.webViewState";
}
