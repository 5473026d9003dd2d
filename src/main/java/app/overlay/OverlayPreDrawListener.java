package app.overlay;

import android.view.ViewTreeObserver;

/**
 * Runs the overlay's action once, after the overlay has been drawn for the first time: the
 * listener removes itself and posts the action on the overlay's root (hideOverlay can still take
 * it back). Nothing happens once the overlay is dismissed.
 */
public final class OverlayPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final PermissionOverlay overlay;
    public final Runnable action;

    public OverlayPreDrawListener(PermissionOverlay overlay, Runnable action) {
        this.overlay = overlay;
        this.action = action;
    }

    @Override
    public boolean onPreDraw() {
        PermissionOverlay overlay = this.overlay;
        if (overlay.root.getViewTreeObserver().isAlive()) {
            overlay.root.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        overlay.preDrawListener = null;
        if (!overlay.dismissed) {
            overlay.pendingAction = action;
            overlay.root.post(action);
        }
        return true;
    }
}
