/*
 * Enables safe browsing on a WebView settings object. When m_2.a reports the first path, the
 * settings go straight to H.c_2.o. Otherwise the second path must be available: the settings are
 * converted to a boundary interface, wrapped in an s0.i_2 adapter, and c() on that adapter applies
 * the change.
 */
package com.pelbenor.app.browser;
// configureWebView: the inlined body of WebSettingsCompat.setSafeBrowsingEnabled(settings, true)
class BrowserActivity {
    public final void configureWebView() {
            b feature = m_2.a;
            if (feature.a()) {
                H.c_2.o(safeBrowsingSettings);
            } else {
                // When neither path is available, the exception built by m_2.a() is thrown.
                if (!feature.b()) {
                    throw m_2.a();
                }
                s0.i_2 adapter;
                try {
                    WebSettingsBoundaryInterface boundary = (WebSettingsBoundaryInterface) n3.b.q(WebSettingsBoundaryInterface.class,
                            ((WebkitToCompatConverterBoundaryInterface) s0.n_2.a.g).convertSettings(safeBrowsingSettings));
                    adapter = new s0.i_2(boundary);
                } catch (ClassCastException e) {
                    // The cast failure is tolerated only on API 30 for the wrapper class named
                    // here; any other case rethrows it.
                    if (Build.VERSION.SDK_INT != 30
                            || !"android.webkit.WebSettingsWrapper".equals(safeBrowsingSettings.getClass().getCanonicalName())) {
                        throw e;
                    }
                    Log.e("WebSettingsCompat",
                            "Error converting WebSettings to Chrome implementation. All AndroidX method calls on this WebSettings instance will be no-op calls. See https://crbug.com/388824130 for more info.",
                            e);
                    // The logged message says calls through this null-backed adapter are no-ops,
                    // so safe browsing is left unchanged.
                    adapter = new s0.j_2(null);
                }
                adapter.c();
            }
    }
}
