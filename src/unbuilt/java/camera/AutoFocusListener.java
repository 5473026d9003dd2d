/*
 * Receives camera auto-focus completion callbacks and, whatever the success flag is, posts a
 * mode-1 TaskRunnable wrapping this listener to the facade's handler.
 */
package camera;

import android.hardware.Camera;

import app.applock.TaskRunnable;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final CameraFacade facade;

    public AutoFocusListener(CameraFacade cameraFacade) {
        this.facade = cameraFacade;
    }

    @Override // android.hardware.Camera.AutoFocusCallback
    public final void onAutoFocus(boolean success, Camera camera) {
        this.facade.handler.post(new TaskRunnable(1, this));
    }
}
