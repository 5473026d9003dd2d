/*
 * Wraps platform calls on notification builders, adaptive icons, view configuration and menu items
 * as static methods that take the target object as their first argument. The methods share no
 * state and need no call order; the notification setters each change one field on the builder they
 * are given.
 */
package compat;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Static one-line forwards to platform methods. Each one needs a platform level that provides the
 * method it calls.
 */
public abstract class CompatApi {
    public static Notification.Builder newBuilder(Context context, String str) {
        // The second argument is the notification channel id that the builder is created for.
        return new Notification.Builder(context, str);
    }

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        // The bitmap is shown as an adaptive icon, so the platform masks it to the launcher's
        // shape and can crop its outer edges.
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    public static float horizontalScrollFactor(ViewConfiguration viewConfiguration) {
        // Returns the density-scaled factor that turns a horizontal scroll axis value into pixels;
        // the vertical method below does the same for the vertical axis.
        return viewConfiguration.getScaledHorizontalScrollFactor();
    }

    public static float verticalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledVerticalScrollFactor();
    }

    /**
     * The int is the modifier meta state for the shortcut.
     */
    public static void applyAlphabeticShortcut(MenuItem menuItem, char c, int i) {
        menuItem.setAlphabeticShortcut(c, i);
    }


    public static void setBadgeIconNone(Notification.Builder builder) {
        // 0 is Notification.BADGE_ICON_NONE.
        builder.setBadgeIconType(0);
    }

    public static void setContentDescription(MenuItem menuItem, CharSequence charSequence) {
        menuItem.setContentDescription(charSequence);
    }

    public static void setGroupAlertAll(Notification.Builder builder) {
        // 0 is Notification.GROUP_ALERT_ALL.
        builder.setGroupAlertBehavior(0);
    }

    public static void setIconTint(MenuItem menuItem, ColorStateList colorStateList) {
        menuItem.setIconTintList(colorStateList);
    }

    public static void setIconTintMode(MenuItem menuItem, PorterDuff.Mode mode) {
        menuItem.setIconTintMode(mode);
    }

    public static void setNumericShortcut(MenuItem menuItem, char c, int i) {
        // The char is the numeric shortcut key and the int its modifier meta state, both passed
        // through unchanged.
        menuItem.setNumericShortcut(c, i);
    }

    public static void clearSettingsText(Notification.Builder builder) {
        // Passing null removes any settings text set on this builder earlier.
        builder.setSettingsText(null);
    }

    public static void clearShortcutId(Notification.Builder builder) {
        // Passing null removes any shortcut id set earlier.
        builder.setShortcutId(null);
    }

    public static void clearTimeout(Notification.Builder builder) {
        // A timeout of 0 means the notification is not cancelled after a delay.
        builder.setTimeoutAfter(0L);
    }

    public static void setTooltipText(MenuItem menuItem, CharSequence charSequence) {
        menuItem.setTooltipText(charSequence);
    }
}
