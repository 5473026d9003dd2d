/*
 * Holds shared camera state as plain mutable fields, with no methods of its own. PreviewTask reads
 * isOpen and cameraWrapper, FlagTask sets previewing through cameraWrapper, and
 * FrameMessageHandler posts work on mainHandler.
 */
package camera;

import android.os.Handler;

import camera.CameraConfig;
import work.ThreadPool;

public final class CameraController {
    public static final int DEFAULT_FLAGS = 0;
    public ResultCallback camera;
    public CameraConfig config;
    public Handler cameraHandler;
    public CameraHolder cameraWrapper;
    public Handler mainHandler;
    public ThreadPool autoFocus;
    public Viewfinder viewfinder;
    public PreviewSize previewSize;
    public PreviewSize bestSize;
    public PreviewSize pictureSize;
    public boolean isInitialized;
    public boolean isOpen;
}
