/*
 * Static one-call helpers over platform APIs: look up or create a notification channel under one
 * fixed id, set a Configuration's color mode, clip a canvas outside a rectangle, and turn on
 * WebView safe browsing.
 */
package text;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.webkit.WebSettings;
// Library members cut unchanged from src/main/java/text/PlatformCompat.java (not built).
public abstract class PlatformCompat {
    public static NotificationChannel getChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created yet.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }
    public static NotificationChannel createChannel(String str) {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH; the id matches getChannel, so a
        // created channel can be found again.
        return new NotificationChannel("com.google.android.gms.availability", str, 4);
    }
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }
    public static void clipOutRect(Canvas canvas, RectF rectF) {
        // Removes the rectangle from the clip region, so later drawing skips it.
        canvas.clipOutRect(rectF);
    }
    public static void enableSafeBrowsing(WebSettings webSettings) {
        webSettings.setSafeBrowsingEnabled(true);
    }
}
