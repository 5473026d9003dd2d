package app.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.login.TaskDispatcher;
import app.pelbenor.MultiCallback;

import com.pelbenor.app.R;
import com.pelbenor.app.browser.BrowserActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The browser chrome above the page: the address display and its editor, the status line, the
 * bookmark button, the loading bar and the site label, colour and icon that the page script
 * reports every second while the activity is resumed.
 */
public final class AddressBarController {

    /**
     * Run in the page once it has loaded. Returns a JSON string {href, name, color [r, g, b] or
     * null, icon: a PNG data URL or ""}.
     */
    public static final String PAGE_SCRIPT = "(function(){try{var d=document;"
            + "function m(n){var e=d.querySelector('meta[name=\"'+n+'\"],meta[property=\"'+n+'\"]');"
            + "return e?(e.getAttribute('content')||''):'';}"
            + "var name=m('application-name')||m('og:site_name')||d.title||'';"
            + "var color=null,tc=m('theme-color');"
            + "if(tc){var c=d.createElement('canvas').getContext('2d');c.fillStyle='#000000';c.fillStyle=tc;"
            + "var h=String(c.fillStyle);if(/^#[0-9a-f]{6}$/i.test(h)){color=[parseInt(h.substr(1,2),16),"
            + "parseInt(h.substr(3,2),16),parseInt(h.substr(5,2),16)];}}"
            + "var icon='',ls=d.querySelectorAll('link[rel~=\"icon\"]');"
            + "for(var i=0;i<ls.length;i++){var u=ls[i].getAttribute('href')||'';"
            + "if(u.indexOf('data:image/png;base64,')==0){icon=u;break;}}"
            + "return JSON.stringify({href:location.href,name:name,color:color,icon:icon});"
            + "}catch(e){return '';}})()";

    public final BrowserActivity activity;
    /** Yields the live WebView, or null once it is destroyed. */
    public final Function0 webViewProvider;
    /** Receives the URL to open when the typed text is submitted. */
    public final Function1 callbacks;
    /** Refreshes the page's bookmark info when the editor opens; null without bookmarks. */
    public BrowserDeferredAction siteOptionsAction;

    public final View toolbarView;
    public final View keyboardContainer;
    public final EditText urlField;
    public final TextView titleView;
    public final TextView urlText;
    public final TextView siteLabel;
    public final ImageView siteIcon;
    public final View bookmarkButton;
    public final View progressView;

    /** The navigation state last rendered. */
    public BrowserViewState pageInfo;
    /** The committed URL the site info below belongs to. */
    public String committedUrl;
    /** The site name the page script reported, or "". */
    public String currentTitle = "";
    /** The icon data URL last applied from the page script, or "". */
    public String currentDomain = "";
    public Bitmap favicon;
    public boolean isBookmarked;
    public boolean isUrlValid;

    public boolean pulseRunning;
    public final Handler pulseHost = new Handler(Looper.getMainLooper());
    public final Runnable pulseTick;
    /** Set while a page-script result is awaited. */
    public boolean scriptInjected;
    public final String script = PAGE_SCRIPT;

    public AddressBarController(BrowserActivity activity, Function0 webViewProvider, Function1 callbacks) {
        this.activity = activity;
        this.webViewProvider = webViewProvider;
        this.callbacks = callbacks;
        this.toolbarView = activity.findViewById(R.id.toolbar);
        this.keyboardContainer = activity.findViewById(R.id.url_editor);
        this.urlField = activity.findViewById(R.id.typedUrl);
        this.titleView = activity.findViewById(R.id.status_text);
        this.urlText = activity.findViewById(R.id.url_text);
        this.siteLabel = activity.findViewById(R.id.site_title);
        this.siteIcon = activity.findViewById(R.id.site_icon);
        this.bookmarkButton = activity.findViewById(R.id.bookmarks_button);
        this.progressView = activity.findViewById(R.id.page_progress);
        this.pulseTick = new TaskDispatcher(21, this);
        // 0 opens or closes the editor, 1 and 2 close it, 3 submits the typed text.
        activity.findViewById(R.id.url_text).setOnClickListener(new SearchBarClickListener(this, 0));
        activity.findViewById(R.id.minus_toggle).setOnClickListener(new SearchBarClickListener(this, 0));
        activity.findViewById(R.id.editor_close).setOnClickListener(new SearchBarClickListener(this, 1));
        activity.findViewById(R.id.editor_scrim).setOnClickListener(new SearchBarClickListener(this, 2));
        activity.findViewById(R.id.go_button).setOnClickListener(new SearchBarClickListener(this, 3));
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(R.id.browser_root), new MultiCallback(12, this));
        keyboardContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        updateBookmarkButton();
    }

    /** Closes the URL editor and gives the page back to accessibility services. */
    public final void hideUrlEditor() {
        keyboardContainer.setVisibility(View.GONE);
        activity.findViewById(R.id.minus_toggle).setRotation(0.0f);
        urlField.clearFocus();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(urlField.getWindowToken(), 0);
        }
        WebView webView = (WebView) webViewProvider.invoke();
        if (webView != null) {
            webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    /** The star shows the saved state and is enabled only while a save or remove can start. */
    public final void updateBookmarkButton() {
        bookmarkButton.setSelected(isBookmarked);
        bookmarkButton.setEnabled(isUrlValid);
        bookmarkButton.setAlpha(isUrlValid ? 1.0f : 0.4f);
    }

    /** A null bitmap clears the icon. */
    public final void setFavicon(Bitmap bitmap) {
        favicon = bitmap;
        siteIcon.setImageBitmap(bitmap);
        siteIcon.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
    }

    /** Shows the host of the current URL and the site label. */
    public final void renderUrl() {
        BrowserViewState state = pageInfo;
        String url = state == null ? "" : state.currentUrl;
        String host = Uri.parse(url).getHost();
        urlText.setText(host == null || host.isEmpty() ? url : host);
        updateSiteLabel();
    }

    /** The site name from the page script, else the page title. */
    public final void updateSiteLabel() {
        BrowserViewState state = pageInfo;
        String label = currentTitle;
        if (label == null || label.trim().isEmpty()) {
            label = state == null ? "" : state.title;
        }
        siteLabel.setText(label);
        siteLabel.setVisibility(label.trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void renderProgress() {
        BrowserViewState state = pageInfo;
        progressView.setVisibility(state != null && state.isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    public final void applyToolbarColor(int color) {
        toolbarView.setBackgroundColor(color);
    }
}
