/*
 * Handles clicks on the browser screen's toolbar buttons; the mode given at construction picks the
 * action. Mode 0 goes back, 1 shares the page, 2 closes the screen, 3 reloads, 4 loads the site's
 * root, 5 saves or offers to remove a bookmark, and any other value reloads through the activity.
 * The branches read the activity's NavigationTracker, AddressBarController and BookmarkController,
 * and throw an uninitialized-property exception when one they need is missing. Any Throwable,
 * including checked ones from mode 4, leaves through rethrow, since onClick cannot declare them.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.auth.TitleSaveAction;
import app.callbacks.ResultCallback;
import app.settings3.OptionClickListener;
import app.storage.StorageHelper;

import com.pelbenor.app.R;
import com.pelbenor.app.browser.BrowserActivity;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final BrowserActivity activity;

    public ToolbarClickListener(BrowserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.mode) {
                case 0:
                    Set set = BrowserActivity.NO_CONTENT_CODES;
                    this.activity.handleBack();
                    return;
                case 1:
                    NavigationTracker navigationTracker = this.activity.navigationTracker;
                    if (navigationTracker == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
                        throw null;
                    } else if (navigationTracker.state.hasCommittedDocument) {
                        BrowserViewState browserViewState = navigationTracker.state;
                        // Title and URL are joined with a newline; blank entries are left out.
                        String[] parts = {browserViewState.title, browserViewState.currentUrl};
                        Iterable partList = ArraysKt.asList(parts);
                        ArrayList nonBlankParts = new ArrayList();
                        Iterator iterator = partList.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            Object next = iterator.next();
                            // isBlank also drops parts made only of whitespace. An empty title
                            // with a URL shares just the URL; a title and a URL give the title, a
                            // newline, then the URL.
                            if (!StringsKt.isBlank((String) next)) {
                                nonBlankParts.add(next);
                            }
                        }
                        String shareText = String.join("\n", nonBlankParts);
                        BrowserActivity browserActivity = this.activity;
                        // ACTION_SEND carries the text as plain text. createChooser shows the
                        // system picker titled with browser_share.
                        Intent putExtra = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", shareText);
                        Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
                        browserActivity.startActivity(Intent.createChooser(putExtra, browserActivity.getString(R.string.browser_share)));
                        return;
                    } else {
                        return;
                    }
                case 2:
                    Set set2 = BrowserActivity.NO_CONTENT_CODES;
                    this.activity.finish();
                    return;
                case 3:
                    AddressBarController addressBarController = this.activity.chrome;
                    if (addressBarController != null) {
                        addressBarController.hideUrlEditor();
                        NavigationTracker navigationTracker2 = this.activity.navigationTracker;
                        if (navigationTracker2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
                            throw null;
                        } else if (navigationTracker2.state.error != null) {
                            this.activity.reloadCurrentPage();
                            return;
                        } else if (this.activity.webViewAlive) {
                            WebView webView = this.activity.webView;
                            if (webView != null) {
                                webView.reload();
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                        } else {
                            return;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("chrome");
                        throw null;
                    }
                case 4:
                    NavigationTracker navigationTracker3 = this.activity.navigationTracker;
                    if (navigationTracker3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
                        throw null;
                    } else if (navigationTracker3.state.hasCommittedDocument) {
                        AddressBarController addressBarController2 = this.activity.chrome;
                        if (addressBarController2 != null) {
                            addressBarController2.hideUrlEditor();
                            NavigationTracker navigationTracker4 = this.activity.navigationTracker;
                            if (navigationTracker4 != null) {
                                // Builds the root from the key of currentUrl, keeping the scheme
                                // and raw authority and replacing path, query and fragment with a
                                // single slash. For example, a page at /a/b?q=1 on host:8080 loads
                                // host:8080 with path /. Exceptions from key or new URI propagate
                                // out of onClick.
                                URI uri = new URI(UrlNormalizer.key(navigationTracker4.state.currentUrl));
                                String url = uri.getScheme() + "://" + uri.getRawAuthority() + "/";
                                // A destroyed WebView is rebuilt before loadUrl.
                                if (!this.activity.webViewAlive) {
                                    this.activity.recreateWebView();
                                }
                                WebView webView2 = this.activity.webView;
                                if (webView2 != null) {
                                    webView2.loadUrl(url);
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("navigationTracker");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("chrome");
                            throw null;
                        }
                    } else {
                        return;
                    }
                case 5:
                    BookmarkController bookmarkController = this.activity.dialogController;
                    if (bookmarkController != null) {
                        AddressBarController addressBarController3 = this.activity.chrome;
                        if (addressBarController3 != null) {
                            Bitmap bitmap = addressBarController3.favicon;
                            String iconDataUrl;
                            if (bitmap == null) {
                                iconDataUrl = "";
                            } else {
                                // Favicon is stored as a 64x64 PNG data URL; any failure falls back to no icon
                                try {
                                    // Scaling to 64x64 keeps the saved icon small. Base64 flag 2
                                    // is NO_WRAP, so the data URL contains no line breaks.
                                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
                                    Intrinsics.checkNotNullExpressionValue(scaled, "createScaledBitmap(...)");
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    // createScaledBitmap may return the source bitmap itself. Only
                                    // a separate copy is recycled, so the address bar's favicon
                                    // stays usable.
                                    if (scaled != bitmap) {
                                        scaled.recycle();
                                    }
                                    iconDataUrl = "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), 2);
                                } catch (Throwable e) {
                                    iconDataUrl = "";
                                }
                            }
                            // The click is ignored unless page info is ready, no request is in
                            // flight, a URL exists and no dialog is open.
                            if (bookmarkController.ready && !bookmarkController.loading) {
                                String pageUrl = bookmarkController.url;
                                if (pageUrl != null && bookmarkController.dialog == null) {
                                    String pageTitle = bookmarkController.title;
                                    // With no title the page is saved. With a title, a
                                    // confirmation dialog for removal is shown instead.
                                    if (pageTitle == null) {
                                        // loading is set before refreshUi, so saving is disabled
                                        // and the address bar message is cleared while the save
                                        // runs.
                                        bookmarkController.loading = true;
                                        TextView titleView = bookmarkController.chrome.titleView;
                                        titleView.setText("");
                                        titleView.setVisibility(View.GONE);
                                        bookmarkController.refreshUi();
                                        StorageHelper storageHelper = bookmarkController.executor;
                                        String saveUrl = bookmarkController.url;
                                        String lastQuery = bookmarkController.lastQuery;
                                        // The new requestId lets BookmarkStateUpdater ignore this
                                        // reply if another fetch or save starts first. The save
                                        // carries the URL, lastQuery and the icon data URL.
                                        int requestId = bookmarkController.requestCount + 1;
                                        bookmarkController.requestCount = requestId;
                                        storageHelper.submitTask(new TitleSaveAction(storageHelper, saveUrl, lastQuery, iconDataUrl), new ResultCallback(bookmarkController, requestId, false));
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(bookmarkController.activity);
                                    builder.setTitle(R.string.bookmark_remove_title);
                                    builder.setMessage(R.string.bookmark_remove_message);
                                    builder.setNegativeButton(android.R.string.cancel, null);
                                    // The positive button's OptionClickListener carries the page
                                    // URL and title.
                                    builder.setPositiveButton(R.string.bookmark_remove_title, new OptionClickListener(bookmarkController, pageUrl, pageTitle, 1));
                                    AlertDialog dialog = builder.create();
                                    bookmarkController.dialog = dialog;
                                    // The reference is stored before show, so further clicks are
                                    // ignored while the dialog is open. The dismiss listener nulls
                                    // it again, so a later click can open a new dialog.
                                    dialog.setOnDismissListener(new BookmarkDismissListener(bookmarkController));
                                    bookmarkController.dialog.show();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("chrome");
                        throw null;
                    }
                    return;
                default:
                    Set set3 = BrowserActivity.NO_CONTENT_CODES;
                    // Any other mode reloads through the activity without closing the editor or
                    // checking the WebView.
                    this.activity.reloadCurrentPage();
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as URISyntaxException) without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged and
        // nothing is ever returned. The RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
