/*
 * Tests BrowserActivity with Robolectric's WebView shadow standing in for the engine. The shadow
 * records loads, reloads, back calls, destroy and evaluated script, while the tests call the
 * WebViewClient, WebChromeClient, DownloadListener and a RefreshCallback by hand, as the engine
 * would. open enters through a deep link to MainActivity and builds the browser from the intent
 * MainActivity started, so most tests pass through consent and forwarding first. load, fails and
 * navigation fake a finished page, a failed load and a navigation event. Assertions read screen
 * text, view visibility, navigationTracker.state, saved sites, history and the download manager's
 * shadow. NATIVE graphics mode makes bitmaps real, so icons can be encoded and decoded.
 */
package com.pelbenor.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.Navigation;
import androidx.webkit.Page;

import app.data.SavedSite;
import app.history2.HistoryItem;
import app.history2.HistoryStore;
import app.pelbenor.AppComponents;

import com.pelbenor.app.AppTest;
import com.pelbenor.app.MainActivity;
import com.pelbenor.app.R;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import navlistener.RefreshCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, its engine being Robolectric's WebView shadow. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest extends AppTest {

    /** A deep link into the app opens the browser on the link. */
    private static BrowserActivity open(String link) {
        giveConsent();
        // The link arrives as an ACTION_VIEW intent; MainActivity must hand it on to
        // BrowserActivity rather than handle it itself.
        MainActivity main = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        // getNextStartedActivity takes the started intent off the shadow's queue; the next line
        // fails if MainActivity started nothing.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // Building from the forwarded intent keeps whatever URL extra MainActivity put in it;
        // setup() takes the activity through create, start and resume.
        BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
        idle();
        return b;
    }

    private static ShadowWebView web(BrowserActivity b) {
        return shadowOf(b.webView);
    }

    private static WebViewClient client(BrowserActivity b) {
        return web(b).getWebViewClient();
    }

    /** The engine commits and finishes a page (a new history entry) and reports its title. */
    private static void load(BrowserActivity b, String url, String title) {
        // Adding the entry to the shadow's back list first makes the page a real history entry for
        // back and forward.
        web(b).pushEntryToHistory(url);
        // Started, finished, then title, in the order the engine reports them, so code that reacts
        // to each step sees them in sequence.
        client(b).onPageStarted(b.webView, url, null);
        client(b).onPageFinished(b.webView, url);
        web(b).getWebChromeClient().onReceivedTitle(b.webView, title);
        idle();
    }

    private static View root(BrowserActivity b) {
        return b.getWindow().getDecorView();
    }

    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request; only the URL and the main-frame flag vary, and the headers are
        // null.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError error(int code) {
        // Only the error code varies; the description is a fixed word.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "failed"; }
        };
    }

    private static List<SavedSite> bookmarks() {
        try {
            // Saved sites are read through AppComponents.instance.teenSitesCache. Checked
            // exceptions become AssertionError so the call can sit inside waitUntil lambdas.
            return AppComponents.instance.teenSitesCache.readBookmarks();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String png(int size) {
        // A solid blue square of the given size, encoded as a PNG data URL in the form a page's
        // icon would take. NO_WRAP keeps the Base64 on one line; PNG is lossless, so the quality
        // argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void deepLinkOpensThePageWithTheBrowserSettings() {
        // A mixed-case host with no path.
        BrowserActivity b = open("https://Example.org");
        WebView view = b.webView;
        // The loaded address comes out normalised: lower-case host and a trailing slash.
        assertEquals("https://example.org/", web(b).getLastLoadedUrl());
        WebSettings settings = view.getSettings();
        // JavaScript and DOM storage are on, while file and content access, multiple windows,
        // script-opened windows and mixed content are off, and media waits for a gesture.
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertFalse(settings.getAllowContentAccess());
        assertFalse(settings.supportMultipleWindows());
        assertFalse(settings.getJavaScriptCanOpenWindowsAutomatically());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getMediaPlaybackRequiresUserGesture());
        // popups are refused; a non-http(s) link is not loaded and shows its overlay
        assertFalse(web(b).getWebChromeClient().onCreateWindow(view, false, true, null));
        // false lets the WebView load an https link itself.
        assertFalse(client(b).shouldOverrideUrlLoading(view, request("https://example.org/next")));
        // true means the intent: link is consumed and not loaded; the browser shows its
        // unsupported-link overlay instead.
        assertTrue(client(b).shouldOverrideUrlLoading(view, request("intent://scan/#Intent;end")));
        assertTrue(texts(b).contains("This kind of link cannot be opened"));
    }

    @Test
    public void toolbarButtonsDoWhatTheirLabelsSay() {
        BrowserActivity b = open("https://example.org/");
        View root = root(b);
        // share and site home wait for a committed page
        assertFalse(b.findViewById(R.id.forward_button).isEnabled());
        load(b, "https://example.org/", "Example");
        // Two loads leave Page A current with the first page behind it.
        load(b, "https://example.org/a", "Page A");

        clickText(root, "Share page");
        Intent chooser = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the current title, a newline, then the current URL.
        assertEquals("Page A\nhttps://example.org/a", share.getStringExtra(Intent.EXTRA_TEXT));

        clickText(root, "Reload");
        assertEquals(1, web(b).getReloadInvocations());
        clickText(root, "Site home");
        // Site home loads the root of the current page's origin: from /a back to /.
        assertEquals("https://example.org/", web(b).getLastLoadedUrl());

        // the address bar: an invalid entry keeps the editor open with its message
        clickText(root, "example.org");
        EditText field = b.findViewById(R.id.typedUrl);
        // Clicking the host opens the editor holding the full current URL, not just the host
        // shown.
        assertEquals("https://example.org/a", field.getText().toString());
        // A mailto address is refused and the editor stays open with its message.
        field.setText("mailto:someone@example.org");
        clickText(root, "Go");
        assertTrue(texts(b).contains("Enter a valid web address"));
        // An address without a scheme is sent as https.
        field.setText("example.com/b");
        clickText(root, "Go");
        assertEquals("https://example.com/b", web(b).getLastLoadedUrl());
        assertTrue(gone(b, R.id.url_editor));

        // back: the editor first, then the page history, then the browser closes
        clickText(root, "example.org");
        // With the editor open, Back only closes it and does not touch page history.
        clickText(root, "Back");
        assertTrue(gone(b, R.id.url_editor));
        assertEquals(0, web(b).getGoBackInvocations());
        clickText(root, "Back");
        // The next Back goes back one page, and the activity stays open.
        assertEquals(1, web(b).getGoBackInvocations());
        assertFalse(b.isFinishing());
        // With no page left to go back to, Back closes the browser.
        clickText(root, "Back");
        assertTrue(b.isFinishing());
    }

    @Test
    public void starSavesThePageAndRemovesItAfterAsking() {
        BrowserActivity b = open("https://example.org/");
        load(b, "https://example.org/", "Example");
        // The received icon and the saved-sites state arrive asynchronously, so the star is waited
        // for until it becomes enabled.
        web(b).getWebChromeClient().onReceivedIcon(b.webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        View star = b.findViewById(R.id.bookmarks_button);
        waitUntil("the star is ready", star::isEnabled);
        assertFalse(star.isSelected());

        clickText(root(b), "Bookmark");
        waitUntil("the saved message", () -> texts(b).contains("Saved to your saved sites"));
        List<SavedSite> saved = bookmarks();
        assertEquals(1, saved.size());
        assertEquals("https://example.org/", saved.get(0).url);
        assertEquals("Example", saved.get(0).title);
        // The stored icon is a PNG data URL; its prefix is stripped before decoding.
        byte[] icon = Base64.decode(saved.get(0).icon.substring("data:image/png;base64,".length()), 0);
        Bitmap decoded = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        // The 16×16 icon received is saved at 64×64, so icons are resized before being stored.
        assertTrue(decoded.getWidth() == 64 && decoded.getHeight() == 64);
        // A selected star means the page is saved; it is enabled again once saving has finished.
        waitUntil("the star shows the saved page", () -> star.isSelected() && star.isEnabled());

        clickText(root(b), "Bookmark");
        // A second press on a saved page asks first; the positive button confirms the removal.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("This page will be removed from your saved sites."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the page is removed", () -> bookmarks().isEmpty() && !star.isSelected() && star.isEnabled());
    }

    /** The engine starts loading url, then reports the failure; the overlay shows the text. */
    private static void fails(BrowserActivity b, String url, Runnable failure, String overlay) {
        // Starting the page before the failure ties the error to the page being loaded, which, as
        // the main-frame test shows, is the only kind that gets an overlay.
        client(b).onPageStarted(b.webView, url, null);
        failure.run();
        idle();
        assertTrue(texts(b).contains(overlay));
    }

    private static boolean gone(BrowserActivity b, int id) {
        return b.findViewById(id).getVisibility() == View.GONE;
    }

    @Test
    public void errorsShowTheirOverlayAndRetryReloads() {
        BrowserActivity b = open("https://example.org/");
        WebView view = b.webView;
        WebViewClient client = client(b);
        String url = "https://example.org/";
        // A host lookup failure is reported as a network problem.
        fails(b, url, () -> client.onReceivedError(view, request(url), error(WebViewClient.ERROR_HOST_LOOKUP)),
                "The page could not be loaded. Check the network");
        clickText(root(b), "Retry");
        // Retry hides the overlay and starts loading again.
        assertTrue(gone(b, R.id.error_overlay) && b.navigationTracker.state.isLoading);
        // An HTTP 404 on the loading page gives the server-error overlay.
        fails(b, url, () -> client.onReceivedHttpError(view, request(url), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null)),
                "The server answered with an error");
        fails(b, url, () -> client.onReceivedSslError(view, new SslErrorHandler(),
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("example.org", "nobody", "", ""), url)),
                "The site's security certificate is not trusted");
        fails(b, url, () -> client.onReceivedError(view, request(url), error(WebViewClient.ERROR_UNSAFE_RESOURCE)),
                "This site was blocked as unsafe");
        fails(b, url, () -> client.onReceivedError(view, request(url), error(WebViewClient.ERROR_UNSUPPORTED_SCHEME)),
                "This kind of link cannot be opened");
        // the renderer is gone: the dead view is dropped, and a retry builds a fresh one
        fails(b, url, () -> client.onRenderProcessGone(view, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }), "The page stopped working");
        assertTrue(shadowOf(view).wasDestroyCalled());
        clickText(root(b), "Retry");
        // Retry after the renderer died builds a new WebView and loads the same URL in it.
        assertTrue(b.webView != view && gone(b, R.id.error_overlay));
        assertEquals(url, web(b).getLastLoadedUrl());
        // Close on the error overlay ends the activity.
        clickText(root(b), "Close");
        assertTrue(b.isFinishing());
    }

    /** A main-frame navigation as the engine's navigation listener reports it. */
    private static Navigation navigation(String url, int status, boolean committed) {
        // One Page object is made per navigation, so getPage() always returns the same page that
        // onPageLoadEvent is later given.
        Page page = new Page() { };
        return new Navigation() {
            public Page getPage() { return page; }
            public String getUrl() { return url; }
            public boolean wasInitiatedByPage() { return false; }
            public boolean isSameDocument() { return false; }
            public boolean isReload() { return false; }
            public boolean isHistory() { return false; }
            public boolean isBack() { return false; }
            public boolean isForward() { return false; }
            public boolean didCommit() { return committed; }
            public boolean didCommitErrorPage() { return false; }
            public int getStatusCode() { return status; }
            public boolean isRestore() { return false; }
        };
    }

    @Test
    public void theNavigationListenerShowsAnEmptyPageAndFinishesACommittedOne() {
        BrowserActivity b = open("https://example.org/");
        // The listener is built directly on the activity and fed events by hand, as the engine
        // would send them.
        RefreshCallback listener = new RefreshCallback(b);
        String url = "https://example.org/";
        // A 204 that never commits leaves no document, which gets the no-content overlay.
        Navigation empty = navigation(url, 204, false);
        listener.onNavigationStarted(empty);
        listener.onNavigationCompleted(empty);
        idle();
        assertTrue(texts(b).contains("The page sent no content"));
        clickText(root(b), "Retry");
        assertTrue(gone(b, R.id.error_overlay));
        Navigation page = navigation(url, 200, true);
        listener.onNavigationStarted(page);
        listener.onNavigationCompleted(page);
        // A committed navigation keeps isLoading true; only the page load event ends it.
        assertTrue(b.navigationTracker.state.isLoading && b.navigationTracker.state.hasCommittedDocument);
        listener.onPageLoadEvent(page.getPage());
        idle();
        assertFalse(b.navigationTracker.state.isLoading);
        // The title is taken from the WebView once the load event arrives.
        assertEquals(b.webView.getTitle(), b.navigationTracker.state.title);
        assertTrue(gone(b, R.id.loading_overlay));
    }

    @Test
    public void downloadsHistoryAndThePageScript() throws Exception {
        BrowserActivity b = open("https://example.org/");
        String url = "https://example.org/";
        load(b, url, "Example");

        // the finished page is in history
        HistoryStore history = (HistoryStore) AppComponents.lastContainer.historyStoreLazy.getValue();
        // History is written asynchronously, so the entry is polled for.
        waitUntil("the history entry", () -> history.readState().items.stream().anyMatch(i -> url.equals(((HistoryItem) i).url)));

        // the page script, run once the page has loaded, gives the site name, colour and icon
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The script evaluated must be exactly AddressBarController.PAGE_SCRIPT.
        assertEquals(app.browser.AddressBarController.PAGE_SCRIPT, web(b).getLastEvaluatedJavascript());
        JSONObject meta = new JSONObject().put("href", url).put("name", "Example Site")
                .put("color", new JSONArray().put(200).put(16).put(32)).put("icon", png(16));
        // The callback gets the metadata as a quoted JSON string, the way evaluateJavascript
        // returns a script's string result, so the browser has to unquote it and then parse it.
        web(b).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(meta.toString()));
        idle();
        assertTrue(texts(b).contains("Example Site"));
        // The colour array [200, 16, 32] becomes the toolbar's background as Color.rgb(200, 16,
        // 32).
        assertEquals(Color.rgb(200, 16, 32), ((ColorDrawable) b.findViewById(R.id.toolbar).getBackground()).getColor());
        // The favicon keeps the 16-pixel size of the page's icon.
        assertEquals(16, b.chrome.favicon.getWidth());

        // a download goes to DownloadManager with the toast
        web(b).getDownloadListener().onDownloadStart("https://example.org/files/tool.apk", "TestAgent/1",
                "attachment; filename=tool.apk", "application/octet-stream", 1000);
        idle();
        assertEquals("Downloading tool.apk", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = null;
        // Ids are tried from 0 until one returns a request; the count of 1 above makes sure the
        // loop ends.
        for (long id = 0; request == null; id++) { // the shadow's ids run on across tests
            request = downloads.getRequest(id);
        }
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        assertEquals("application/vnd.android.package-archive", shadowRequest.getMimeType());
        assertEquals("tool.apk", shadowRequest.getTitle());
        // The page's user agent is passed on as a request header.
        assertTrue(shadowRequest.getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent/1")));
        // A data: URL is refused with a toast and adds no request; the browser stays open because
        // a page was already loaded.
        web(b).getDownloadListener().onDownloadStart("data:text/plain,hi", null, null, "text/plain", 2);
        assertEquals("The download could not start", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
        assertFalse(b.isFinishing());
    }

    @Test
    public void onlyMainFrameErrorsOfTheLoadingPageCountAndReloadRetriesThem() {
        BrowserActivity b = open("https://example.org/");
        load(b, "https://example.org/", "Example");
        WebView view = b.webView;
        WebViewClient client = client(b);
        String next = "https://example.org/next";
        client.onPageStarted(view, next, null);
        // A subframe error and an error for another URL are both ignored.
        client.onReceivedError(view, request(next, false), error(WebViewClient.ERROR_CONNECT));
        client.onReceivedError(view, request("https://other.example/"), error(WebViewClient.ERROR_CONNECT));
        // An HTTP 200 is not an error, so no overlay appears yet.
        client.onReceivedHttpError(view, request(next), new WebResourceResponse("text/html", "utf-8", 200, "OK", null, null));
        idle();
        assertTrue(gone(b, R.id.error_overlay));
        // A 400 on the loading page's main frame is the first event here that counts.
        client.onReceivedHttpError(view, request(next), new WebResourceResponse("text/html", "utf-8", 400, "Bad", null, null));
        idle();
        assertTrue(texts(b).contains("The server answered with an error"));
        clickText(root(b), "Reload");
        // Reload after a failed load does not call reload(); it loads the failed address again, so
        // the page that failed is fetched rather than the last committed one.
        assertEquals(0, web(b).getReloadInvocations());
        assertEquals(next, web(b).getLastLoadedUrl());
        assertTrue(gone(b, R.id.error_overlay));
    }

    @Test
    public void chromeMakesRoomForTheSystemBarsAndTheKeyboard() {
        BrowserActivity b = open("https://example.org/");
        // System bars take 24 at the top and 48 at the bottom, and the keyboard takes 300 at the
        // bottom.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build();
        ViewCompat.dispatchApplyWindowInsets(b.findViewById(R.id.browser_root), insets);
        assertEquals(24, b.findViewById(R.id.browser_top_spacer).getLayoutParams().height);
        // The bottom spacer is 300, not 48 or 348: the keyboard's inset replaces the navigation
        // bar's instead of adding to it.
        assertEquals(300, b.findViewById(R.id.browser_bottom_spacer).getLayoutParams().height);
    }

    @Test
    public void unreadableSavedSitesKeepTheStarOffAndSaySo() throws Exception {
        giveConsent();
        // Five zero bytes in the saved-sites file cannot be read as saved sites.
        java.nio.file.Files.write(new java.io.File(context().getNoBackupFilesDir(), "private-bookmarks.v1").toPath(), new byte[5]);
        BrowserActivity b = open("https://example.org/");
        load(b, "https://example.org/", "Example");
        clickText(root(b), "example.org");
        // The read failure is reported once the address bar is opened, and the star stays disabled
        // so nothing can be saved over the file.
        waitUntil("the failure message", () -> texts(b).contains("Your saved sites could not be read"));
        assertFalse(b.findViewById(R.id.bookmarks_button).isEnabled());
    }

    @Test
    public void aDownloadLinkOpenedDirectlyClosesTheBrowser() {
        // The link itself is the download, so no page is ever shown.
        BrowserActivity b = open("https://example.org/files/report.zip");
        String url = "https://example.org/files/report.zip";
        client(b).onPageStarted(b.webView, url, null);
        web(b).getDownloadListener().onDownloadStart(url, "TestAgent/1", null, "application/zip", 10);
        idle();
        assertEquals("Downloading report.zip", ShadowToast.getTextOfLatestToast());
        // Once the download starts, loading stops and the browser closes, unlike the download in a
        // loaded page, which leaves it open.
        assertFalse(b.navigationTracker.state.isLoading);
        assertTrue(b.isFinishing());
    }

    @Test
    public void theBrowserWillNotStartWithoutConsentOrOnABadAddress() {
        Intent intent = new Intent(context(), BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, "https://example.org/");
        // Without consent the browser finishes at once, never makes a WebView and sends the user
        // to MainActivity.
        BrowserActivity refused = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertTrue(refused.isFinishing());
        assertNull(refused.webView);
        assertEquals(MainActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        giveConsent();
        // With consent given, a file URL is still refused and no WebView is made.
        intent.putExtra(BrowserActivity.EXTRA_URL, "file:///sdcard/secret.txt");
        BrowserActivity bad = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertTrue(bad.isFinishing());
        assertNull(bad.webView);
    }
}
