/*
 * Builds its screen in code as a vertical stack: a toolbar on top and a WebView filling the rest.
 * The WebView's page and history are written into the saved-instance bundle and read back on
 * recreation, so the policy is fetched again only on a fresh start. The view is destroyed together
 * with the activity.
 */
package com.pelbenor.app.privacy;

import com.pelbenor.app.R;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import app.pelbenor.ViewClickDispatcher;
import app.privacy.HttpsOnlyWebClient;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Shows the privacy policy in a WebView that only follows https links. Opened from the link in the
 * consent dialog, so it must work before consent is given; the close button finishes it.
 */
public final class PrivacyPolicyActivity extends AppCompatActivity {

    public static final int classInitMarker = 0;
    public static final String POLICY_URL = "https://policy.example/privacy/";

    public WebView webView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        MaterialToolbar toolbar = new MaterialToolbar(this);
        toolbar.setTitle(getString(R.string.consent_link));
        toolbar.setNavigationIcon(AppCompatResources.getDrawable(this, R.drawable.ic_nav_back));
        toolbar.setNavigationContentDescription(R.string.nav_back);
        // Kind 10 of ViewClickDispatcher finishes this activity.
        toolbar.setNavigationOnClickListener(new ViewClickDispatcher(10, this));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // File and content-provider access are turned off, so the page cannot read local files or
        // content URIs.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        webView.setWebViewClient(new HttpsOnlyWebClient());
        // Height 0 with weight 1 lets the WebView take all the height the toolbar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        setContentView(root);

        // A fresh start (null bundle) loads the policy URL. On recreation, restoreState returns
        // null when the bundle holds no WebView state, and only then is the URL loaded again;
        // otherwise the restored history stays.
        if (bundle == null || webView.restoreState(bundle) == null) {
            webView.loadUrl(POLICY_URL);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the WebView's back/forward list in the same bundle that onCreate hands to
        // restoreState.
        webView.saveState(bundle);
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed before the activity's own teardown, so it is not used once the
        // activity is gone.
        webView.destroy();
        super.onDestroy();
    }
}
