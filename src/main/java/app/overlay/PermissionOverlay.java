package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.CameraPermissionHelper;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import validation.AppUtils;

/**
 * A full-screen scrim with a card that explains why the camera is asked for, shown over the
 * activity's content while the camera permission request runs. Its cancel button gives the
 * request up: the helper forgets it and the overlay goes away.
 */
public final class PermissionOverlay implements View.OnClickListener {
    public final NativeMainActivity activity;
    public final FrameLayout root;
    public final ViewGroup container;
    public boolean dismissed;
    public Object preDrawListener;
    public Object pendingAction;

    public PermissionOverlay(NativeMainActivity activity, String title, String message, String cancel) {
        this.activity = activity;
        Context context = activity;
        this.container = (ViewGroup) activity.findViewById(android.R.id.content);
        this.root = new FrameLayout(context);
        // The scrim takes every touch, so the page below cannot be used while the overlay shows.
        root.setBackgroundColor(0x99000000);
        root.setClickable(true);
        LinearLayout card = AppUtils.verticalLayout(context);
        int padding = AppUtils.dpToPx(context, 20);
        card.setPadding(padding, padding, padding, AppUtils.dpToPx(context, 12));
        card.setBackground(AppUtils.roundedBackground(context, R.color.surface, 16));
        TextView titleView = AppUtils.textView(context, title, 18, R.color.text_primary, true);
        card.addView(titleView);
        TextView messageView = AppUtils.textView(context, message, 14, R.color.text_secondary, false);
        messageView.setPadding(0, AppUtils.dpToPx(context, 8), 0, 0);
        card.addView(messageView);
        TextView cancelView = AppUtils.textView(context, cancel, 14, R.color.primary, true);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setMinHeight(AppUtils.dpToPx(context, 44));
        cancelView.setPadding(AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 12), 0);
        cancelView.setBackgroundColor(Color.TRANSPARENT);
        cancelView.setOnClickListener(this);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.gravity = Gravity.END;
        cancelParams.topMargin = AppUtils.dpToPx(context, 8);
        card.addView(cancelView, cancelParams);
        int margin = AppUtils.dpToPx(context, 24);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.leftMargin = margin;
        cardParams.rightMargin = margin;
        root.addView(card, cardParams);
        container.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The cancel button: the pending request is dropped and the overlay removed. */
    @Override
    public void onClick(View view) {
        CameraPermissionHelper helper = activity.cameraPermissionHelper;
        if (helper.overlay == this) {
            helper.overlayPending = false;
            helper.rationaleShown = false;
            helper.hideOverlay();
        }
    }
}
