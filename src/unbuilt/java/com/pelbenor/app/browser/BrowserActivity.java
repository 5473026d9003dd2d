// Dropped from BrowserActivity: the webkit NAVIGATION_LISTENER path (webkit 1.12.1 has no such feature;
// isFeatureSupported throws for it). BrowserWebViewClient drives NavigationTracker instead.
    /** The WebView's navigation listener; retained so it can be removed before destruction. */
    public RefreshCallback navigationListener;
        // Registered before the first load.
        registerNavigationListener();
        // Remove the navigation listener first so nothing fires into the dying WebView.
        unregisterNavigationListener();
        if (navigationListener == null) {
            registerNavigationListener();
        }
    /**
     * Registers the WebView navigation listener on the main thread, where the WebView supports
     * the NAVIGATION_LISTENER feature.
     */
    public final void registerNavigationListener() {
        if (!r_2.u("NAVIGATION_LISTENER")) {
            return;
        }
        // Kept in navigationListener so unregisterNavigationListener can remove it; a null field
        // means none is registered.
        RefreshCallback listener = navigationListener = new RefreshCallback(this);
        WebView view = webView;
        WeakHashMap providers = r0.e.a;
        // Listener callbacks are delivered on the main thread.
        Executor executor = new Handler(Looper.getMainLooper())::post;
        if (!m_2.e.b()) {
            throw m_2.a();
        }
        s0.p_2 provider = r0.e.b(view);
        s0.g_2 adapter = new s0.g_2(listener);
        n3.a_2 handler = new n3.a_2(adapter);
        provider.a.addWebViewNavigationListener(executor, handler);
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
        if (!webViewAlive || !r_2.u("NAVIGATION_LISTENER")) {
            return;
        }
        try {
            final WebView wv = webView;
            WeakHashMap providers = r0.e.a;
            if (!m_2.e.b()) {
                throw m_2.a();
            }
            s0.p_2 provider = r0.e.b(wv);
            s0.g_2 adapter = new s0.g_2(listener);
            n3.a_2 handler = new n3.a_2(adapter);
            provider.a.removeWebViewNavigationListener(handler);
        } catch (UnsupportedOperationException ignored) {
            AppLog.warn("browser", "navigation.remove", "FEATURE_UNSUPPORTED");
        }
    }

// configureWebView: the inlined body of WebSettingsCompat.setSafeBrowsingEnabled(settings, true)
            b feature = m_2.a;
            if (feature.a()) {
                H.c_2.o(safeBrowsingSettings);
            } else {
                if (!feature.b()) {
                    throw m_2.a();
                }
                s0.i_2 adapter;
                try {
                    WebSettingsBoundaryInterface boundary = (WebSettingsBoundaryInterface) n3.b.q(WebSettingsBoundaryInterface.class,
                            ((WebkitToCompatConverterBoundaryInterface) s0.n_2.a.g).convertSettings(safeBrowsingSettings));
                    adapter = new s0.i_2(boundary);
                } catch (ClassCastException e) {
                    // A failed conversion is tolerated only on API 30 with the platform
                    // WebSettingsWrapper. There the fallback adapter makes the enable call a
                    // no-op, as the log message says.
                    if (Build.VERSION.SDK_INT != 30
                            || !"android.webkit.WebSettingsWrapper".equals(safeBrowsingSettings.getClass().getCanonicalName())) {
                        throw e;
                    }
                    Log.e("WebSettingsCompat",
                            "Error converting WebSettings to Chrome implementation. All AndroidX method calls on this WebSettings instance will be no-op calls. See https://crbug.com/388824130 for more info.",
                            e);
                    adapter = new s0.j_2(null);
                }
                adapter.c();
            }
