/*
 * Gates a camera action behind the camera permission. requestPermission runs onGranted at once
 * when the permission is held, otherwise marks overlayPending and shows a PermissionOverlay.
 * onResume re-checks on return and either runs onGranted, retries the request or keeps the
 * overlay, while hideOverlay tears it down. The pending flags turn repeat requests into no-ops,
 * and isActive stops everything once the helper is destroyed, the activity is finishing or the
 * controller reports false.
 */
package app.api;

import app.applock.TaskRunnable;

import app.pelbenor.ActivityReadySupplier;

import app.auth.SiteActionHandler;

import app.overlay.OverlayPreDrawListener;
import app.overlay.PermissionOverlay;

import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class CameraPermissionHelper {
    public final NativeMainActivity activity;
    public final ActivityReadySupplier controller;
    public final TaskRunnable onGranted;
    public final ActivityResultLauncher permissionLauncher;

    public PermissionOverlay overlay;
    public boolean overlayPending;
    public boolean rationaleShown;
    public boolean retryPending;
    public boolean destroyed;

    public CameraPermissionHelper(NativeMainActivity activity, ActivityReadySupplier controller, TaskRunnable onGranted) {
        this.activity = activity;
        this.controller = controller;
        this.onGranted = onGranted;
        // AndroidX allows registerForActivityResult only before the activity is started, so this
        // helper must be built during activity setup.
        permissionLauncher = activity.registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new SiteActionHandler(this, activity)
        );
    }

    public final void hideOverlay() {
        PermissionOverlay overlay = this.overlay;
        if (overlay != null) {
            FrameLayout root = (FrameLayout) overlay.root;
            overlay.dismissed = true;
            // Removing from a dead ViewTreeObserver throws, hence the isAlive check; the reference
            // is cleared either way.
            if (overlay.preDrawListener != null && root.getViewTreeObserver().isAlive()) {
                root.getViewTreeObserver().removeOnPreDrawListener((OverlayPreDrawListener) overlay.preDrawListener);
            }
            overlay.preDrawListener = null;
            Runnable pendingAction = (Runnable) overlay.pendingAction;
            if (pendingAction != null) {
                root.removeCallbacks(pendingAction);
            }
            ViewParent parent = root.getParent();
            ViewGroup container = (ViewGroup) overlay.container;
            // Only detaches the root while it is still a child of this container.
            if (parent == container) {
                container.removeView(root);
            }
            // Clearing the field lets the next showOverlay build a fresh overlay.
            this.overlay = null;
        }
    }

    public final void onResume() {
        if (!isActive()) {
            return;
        }
        if (retryPending) {
            // Cleared before calling requestPermission, which returns at once while retryPending
            // is true.
            retryPending = false;
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                onGranted.run();
            } else {
                requestPermission();
            }
        } else if (overlayPending) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                overlayPending = false;
                rationaleShown = false;
                hideOverlay();
                onGranted.run();
            } else {
                // showOverlay does nothing while an overlay exists, so it is rebuilt only after
                // hideOverlay has cleared it.
                showOverlay();
            }
        }
    }

    public final void showOverlay() {
        if (overlay != null) {
            return;
        }
        overlay = new PermissionOverlay(
            activity,
            activity.getString(R.string.qr_permission_overlay_title),
            activity.getString(R.string.qr_permission_overlay_message),
            activity.getString(R.string.common_cancel)
        );
        // The pre-draw hook is attached only while rationaleShown is false; once that flag is set
        // the overlay is created without it.
        if (!rationaleShown) {
            TaskRunnable action = new TaskRunnable(11, this);
            overlay.preDrawListener = new OverlayPreDrawListener(overlay, action);
            FrameLayout root = (FrameLayout) overlay.root;
            root.getViewTreeObserver().addOnPreDrawListener((OverlayPreDrawListener) overlay.preDrawListener);
            // Invalidating forces a draw pass so the pre-draw listener gets a chance to fire.
            root.invalidate();
        }
    }

    public final void requestPermission() {
        // A request already in progress, by overlay or retry, makes repeat calls no-ops.
        if (!isActive() || overlayPending || retryPending) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }
        overlayPending = true;
        showOverlay();
    }

    public final boolean isActive() {
        return !destroyed && !activity.isFinishing() && controller.getAsBoolean();
    }

}
