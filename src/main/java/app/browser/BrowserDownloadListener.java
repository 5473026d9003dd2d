/*
 * Handles a download handed off by the WebView. If the download comes from the pending navigation
 * or the URL being retried, the navigation state is reset first. The file is then queued with
 * DownloadManager and a toast reports the outcome. Finally the activity closes if no document was
 * ever committed. Only http and https URLs are queued; any other scheme, a non-PelbeNorApplication
 * application, or a RuntimeException during setup all end in the failure toast. The WebView's
 * cookies and user agent go with the request, so the server sees the same session.
 */
package app.browser;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.pelbenor.AppComponents;
import app.di.AppLog;
import app.storage.StorageHelper;

import com.pelbenor.app.R;
import com.pelbenor.app.PelbeNorApplication;
import com.pelbenor.app.browser.BrowserActivity;

import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class BrowserDownloadListener implements DownloadListener {
    public final BrowserActivity activity;

    public BrowserDownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        String message;
        Set activitySet = BrowserActivity.NO_CONTENT_CODES;
        Intrinsics.checkNotNull(url);
        BrowserActivity browserActivity = this.activity;
        NavigationTracker navigationTracker = browserActivity.navigationTracker;
        if (navigationTracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
            throw null;
        }
        Set set = NavigationTracker.emptyResponseCodes;
        String urlKey = null;
        try {
            // URLs are compared by their UrlNormalizer.key. A URL that throws InvalidUrlException
            // gets a null key and so can never match the download's non-null key.
            urlKey = UrlNormalizer.key(url);
        } catch (InvalidUrlException ignored) {
        }
        if (urlKey != null) {
            // retryUrl takes the download's key whenever that key exists, whether or not a reset
            // follows.
            navigationTracker.retryUrl = urlKey;
            String pendingUrl = navigationTracker.pendingUrl;
            String pendingKey = null;
            if (pendingUrl != null) {
                try {
                    pendingKey = UrlNormalizer.key(pendingUrl);
                } catch (InvalidUrlException ignored) {
                }
            }
            String stateRetryUrl = navigationTracker.state.retryUrl;
            String retryKey = null;
            if (stateRetryUrl != null) {
                try {
                    retryKey = UrlNormalizer.key(stateRetryUrl);
                } catch (InvalidUrlException ignored) {
                }
            }
            // reset is called only when a pending navigation's key, or an error page's retry key,
            // equals the download's key. Other downloads leave the navigation state alone.
            if ((navigationTracker.pendingNavigation != null && Intrinsics.areEqual(pendingKey, urlKey)) || (navigationTracker.state.error != null && Intrinsics.areEqual(retryKey, urlKey))) {
                navigationTracker.reset();
            }
        }
        Application application = browserActivity.getApplication();
        PelbeNorApplication browserApplication = application instanceof PelbeNorApplication ? (PelbeNorApplication) application : null;
        String fileName = null;
        if (browserApplication != null) {
            // The Context for DownloadManager and for the app-specific directory is the primary
            // field of teenModeStore.
            StorageHelper storage = AppComponents.getInstance(browserApplication.getRuntime(), browserApplication).teenModeStore;
            storage.getClass();
            Context context = (Context) storage.primary;
            Uri uri = Uri.parse(url);
            // A missing scheme becomes empty and fails the http/https test, as does every other
            // scheme.
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            if (scheme.equals("http") || scheme.equals("https")) {
                // An empty or application/octet-stream MIME type is passed as null, so the generic
                // type does not steer the guessed file name.
                String guessFileName = URLUtil.guessFileName(url, contentDisposition, (mimeType == null || mimeType.isEmpty() || mimeType.equalsIgnoreCase("application/octet-stream")) ? null : mimeType);
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(guessFileName);
                // A name with an apk extension always gets the package-archive MIME type.
                // Otherwise an empty or octet-stream type is replaced by MimeTypeMap's type for
                // the lowercase extension; for example, pdf gives application/pdf. The type is
                // kept unchanged when no mapping exists.
                if ("apk".equalsIgnoreCase(fileExtensionFromUrl)) {
                    mimeType = "application/vnd.android.package-archive";
                } else if (mimeType == null || mimeType.isEmpty() || mimeType.equals("application/octet-stream")) {
                    String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl.toLowerCase(Locale.ROOT));
                    if (mimeTypeFromExtension != null) {
                        mimeType = mimeTypeFromExtension;
                    }
                }
                try {
                    // Notification visibility 1 keeps the notification shown while the download
                    // runs and after it completes.
                    DownloadManager.Request request = new DownloadManager.Request(uri).setTitle(guessFileName).setNotificationVisibility(1);
                    if (mimeType != null && !mimeType.isEmpty()) {
                        request.setMimeType(mimeType);
                    }
                    if (userAgent != null && !userAgent.isEmpty()) {
                        request.addRequestHeader("User-Agent", userAgent);
                    }
                    // Sends the WebView's cookies for this URL, so downloads that need the page's
                    // session can work.
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null && !cookie.isEmpty()) {
                        request.addRequestHeader("Cookie", cookie);
                    }
                    // From API 29 the file goes to the shared Downloads folder. Before that it
                    // goes to the app's own external Downloads directory under the same guessed
                    // name.
                    if (Build.VERSION.SDK_INT >= 29) {
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
                    } else {
                        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, guessFileName);
                    }
                    ((DownloadManager) context.getSystemService("download")).enqueue(request);
                    // fileName is set only after enqueue returns, so a non-null value marks
                    // success for the toast below.
                    fileName = guessFileName;
                } catch (RuntimeException e) {
                    // A RuntimeException thrown while building or enqueuing the request is logged,
                    // and fileName stays null.
                    AppLog.logError("downloads", "enqueue", "SYSTEM_REJECTED", e);
                }
            }
        }
        if (fileName == null) {
            message = browserActivity.getString(R.string.download_failed);
        } else {
            message = browserActivity.getString(R.string.download_started, fileName);
        }
        Intrinsics.checkNotNull(message);
        Toast.makeText(browserActivity, message, Toast.LENGTH_SHORT).show();
        NavigationTracker navigationTracker2 = browserActivity.navigationTracker;
        if (navigationTracker2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
            throw null;
        } else if (!navigationTracker2.state.hasCommittedDocument) {
            browserActivity.finish();
        }
    }
}
