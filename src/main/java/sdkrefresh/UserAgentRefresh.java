package sdkrefresh;

import android.webkit.WebView;

import jaltabex.JaltaBex;

import web.BaseWebView;

/**
 * Runs on the main thread after the API environment changes: every SDK web view gets the user
 * agent rebuilt from JaltaBex's current fields, since it carries the environment.
 */
public final class UserAgentRefresh implements Runnable {

    @Override
    public void run() {
        String userAgent = JaltaBex.getUserAgent();
        for (Object view : BaseWebView.instances.keySet()) {
            if (view instanceof WebView) {
                ((WebView) view).getSettings().setUserAgentString(userAgent);
            }
        }
    }
}
