/*
 * Abstract WebView that subclasses complete with favicon, title and destroy handling. All of them
 * share one static concurrent map named instances.
 */
package web;

import android.webkit.WebView;

import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseWebView extends WebView {

    public static final ConcurrentHashMap instances = new ConcurrentHashMap<>();

    protected BaseWebView() {
        super(null);
    }

    public abstract void updateFavicon();

    public abstract void updateTitle();

    @Override
    public abstract void destroy();
}
