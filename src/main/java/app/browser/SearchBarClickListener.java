/*
 * Handles clicks in the address bar; the mode given at construction picks the action. Mode 0
 * toggles the URL editor, modes 1 and 2 close it, and any other mode submits the typed text.
 * Opening fills the field with the retry URL or the current URL, hides the page from accessibility
 * services and focuses the typed-URL field. Submitting turns the text into an address through
 * UrlNormalizer and passes it to the address bar's callbacks, or shows an invalid-address message.
 */
package app.browser;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbenor.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class SearchBarClickListener implements View.OnClickListener {
    public final int mode;
    public final AddressBarController searchBar;

    public SearchBarClickListener(AddressBarController addressBarController, int mode) {
        this.mode = mode;
        this.searchBar = addressBarController;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AddressBarController addressBarController = this.searchBar;
                View editorContainer = addressBarController.keyboardContainer;
                // A click while the editor is shown closes it instead.
                if (editorContainer.getVisibility() == View.VISIBLE) {
                    addressBarController.hideUrlEditor();
                    return;
                }
                Activity activity = addressBarController.activity;
                EditText editText = addressBarController.urlField;
                BrowserViewState browserViewState = addressBarController.pageInfo;
                // Until a page state exists, opening the editor does nothing.
                if (browserViewState != null) {
                    // A retry URL, when set, is shown in place of currentUrl.
                    String editorText = browserViewState.retryUrl;
                    if (editorText == null) {
                        editorText = browserViewState.currentUrl;
                    }
                    editText.setText(editorText);
                    editText.clearFocus();
                    addressBarController.titleView.setVisibility(View.GONE);
                    editorContainer.setVisibility(View.VISIBLE);
                    // The toggle icon is turned 180 degrees to mark the editor as open.
                    activity.findViewById(R.id.minus_toggle).setRotation(180.0f);
                    WebView webView = (WebView) addressBarController.webViewProvider.invoke();
                    if (webView != null) {
                        // NO_HIDE_DESCENDANTS hides the page and everything in it from
                        // accessibility services while editing. The provider may return null when
                        // no WebView is alive.
                        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                    activity.findViewById(R.id.typedUrl).requestFocus();
                    BrowserDeferredAction browserDeferredAction = addressBarController.siteOptionsAction;
                    if (browserDeferredAction != null) {
                        // The optional siteOptionsAction runs last, after the editor is visible
                        // and focused.
                        browserDeferredAction.invoke();
                    }
                }
                return;
            case 1:
                this.searchBar.hideUrlEditor();
                return;
            case 2:
                this.searchBar.hideUrlEditor();
                return;
            default:
                AddressBarController addressBarController2 = this.searchBar;
                String target;
                try {
                    // If fromTypedText throws IllegalArgumentException, the editor stays open and
                    // the invalid-address text appears in the title view.
                    target = UrlNormalizer.fromTypedText(addressBarController2.urlField.getText().toString());
                } catch (IllegalArgumentException e) {
                    String string = addressBarController2.activity.getString(R.string.browser_invalid_address);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    TextView textView = addressBarController2.titleView;
                    textView.setText(string);
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                // The editor is closed before the normalized target goes to the callbacks.
                addressBarController2.hideUrlEditor();
                addressBarController2.callbacks.invoke(target);
                return;
        }
    }
}
