/*
 * Requests the next camera preview frame in two steps. Mode 0 stops with a log when the controller
 * is closed; otherwise it enqueues a mode-1 copy through the controller's camera field. Mode 1
 * puts the callback on the holder's one-shot preview callback and registers it with the Camera.
 */
package camera;

import android.hardware.Camera;
import android.util.Log;

import preview.PreviewCallback;

public final class PreviewTask implements Runnable {
    public final int mode;
    public final CameraController manager;
    public final PreviewCallback callback;

    public PreviewTask(CameraController cameraController, PreviewCallback previewCallback, int mode) {
        this.mode = mode;
        this.manager = cameraController;
        this.callback = previewCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final PreviewCallback previewCallback = this.callback;
        final CameraController cameraController = this.manager;
        switch (this.mode) {
            case 0:
                if (!cameraController.isOpen) {
                    Log.d("h", "Camera is closed, not requesting preview");
                    return;
                } else {
                    cameraController.camera.enqueue(new PreviewTask(cameraController, previewCallback, 1));
                    return;
                }
            default:
                CameraHolder cameraHolder = cameraController.cameraWrapper;
                Camera camera = cameraHolder.camera;
                // If there is no camera or it is not previewing, the request is dropped without a
                // log, and no one-shot callback is registered.
                if (camera != null && cameraHolder.previewing) {
                    OneShotPreviewCallback oneShotPreviewCallback = cameraHolder.oneShot;
                    oneShotPreviewCallback.callback = previewCallback;
                    camera.setOneShotPreviewCallback(oneShotPreviewCallback);
                    return;
                }
                return;
        }
    }
}
