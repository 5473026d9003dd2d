package web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.webkit.ValueCallback;

import kotlin.ranges.RangesKt;

import app.applock.TaskRunnable;
import app.browser.AddressBarController;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives evaluateJavascript results. mode is 0 for the BaseWebView constructor and 1 for the
 * address bar metadata constructor.
 */
public final class SiteMetadataCallback implements ValueCallback {
    public final int mode;
    public final Object owner; // boolean[] fireStateOnReleaseOnly or AddressBarController
    public final Object href; // TaskRunnable fireStateOrQueue or String href

    public SiteMetadataCallback(AddressBarController addressBar, String href) {
        this.mode = 1;
        this.owner = addressBar;
        this.href = href;
    }

    public SiteMetadataCallback(BaseWebView baseWebView, boolean[] fireStateOnReleaseOnly, TaskRunnable fireStateOrQueue) {
        this.mode = 0;
        this.owner = fireStateOnReleaseOnly;
        this.href = fireStateOrQueue;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (mode) {
            case 0:
                String raw = (String) value;
                throw null;
            default:
                final AddressBarController addressBar = (AddressBarController) owner;
                String href = (String) this.href;
                String raw2 = (String) value;

                // scriptInjected is cleared on every result, whether or not any metadata is applied.
                addressBar.scriptInjected = false;

                // Stale if polling stopped, the committed URL changed, or a new load has started.
                if (addressBar.pulseRunning
                        && Intrinsics.areEqual(addressBar.pageInfo != null ? addressBar.pageInfo.currentUrl : null, href)
                        && addressBar.pageInfo != null
                        && !addressBar.pageInfo.isLoading) {
                    try {
                        // evaluateJavascript delivers the JS string return value wrapped in a
                        // JSON string literal (e.g. "\"..\""). Unwrap it, then parse the payload.
                        Object parsed = new org.json.JSONTokener(raw2).nextValue();
                        String jsonStr = (parsed instanceof String) ? (String) parsed : null;
                        if (jsonStr != null) {
                            JSONObject json = new JSONObject(jsonStr);
                            // Ignore metadata whose href no longer matches the target.
                            if (Intrinsics.areEqual(json.optString("href"), href)) {
                                // The title is capped at 512 characters.
                                addressBar.currentTitle = kotlin.text.StringsKt.take(json.optString("name"), 512);
                                addressBar.updateSiteLabel();
                                // Only use a complete RGB triple; otherwise keep the existing color.
                                JSONArray color = json.optJSONArray("color");
                                if (color != null && color.length() == 3) {
                                    addressBar.applyToolbarColor(Color.rgb(
                                            RangesKt.coerceIn(color.getInt(0), 0, 255),
                                            RangesKt.coerceIn(color.getInt(1), 0, 255),
                                            RangesKt.coerceIn(color.getInt(2), 0, 255)));
                                }
                                String icon = json.optString("icon");
                                Intrinsics.checkNotNull(icon);
                                // Only PNG data URLs of at most 131072 characters are used.
                                // currentDomain holds the last icon string that was applied, so an
                                // unchanged icon is not decoded again.
                                if (icon.startsWith("data:image/png;base64,") && icon.length() <= 131072
                                        && !icon.equals(addressBar.currentDomain)) {
                                    addressBar.currentDomain = icon;
                                    // The base64 payload starts after the first comma.
                                    int comma = icon.indexOf(',', 0);
                                    String dataUrl = icon;
                                    if (comma != -1) {
                                        dataUrl = icon.substring(comma + 1, icon.length());
                                    }
                                    // A base64 error throws and is caught below. If the bytes are
                                    // not an image, bmp is null and the current favicon stays.
                                    byte[] bytes = Base64.decode(dataUrl, 0);
                                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    if (bmp != null) addressBar.setFavicon(bmp);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Malformed payload, drop the scraped metadata.
                    }
                }
                return;

        }
    }
}
