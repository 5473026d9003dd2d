/*
 * Runnable that applies one boolean to a target chosen by mode. Mode 0 sets previewing on a
 * CameraController's holder, and mode 1 sets the active flag on an auto-focus worker's owner. Any
 * other mode stores the flag on an AutoFocusManager and, once that manager has started,
 * reschedules its focus runnable.
 */
package camera;

import android.os.Handler;

import autofocus.AutoFocusManager;
import autofocus.AutoFocusWorker;
import tasks.TaskHolder;

public final class FlagTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    public FlagTask(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                CameraController cameraController = (CameraController) this.target;
                boolean previewing = this.flag;
                cameraController.cameraWrapper.setPreviewing(previewing);
                break;
            case 1:
                AutoFocusWorker autoFocusWorker = (AutoFocusWorker) this.target;
                boolean active = this.flag;
                autoFocusWorker.owner.setActive(active);
                break;
            default:
                AutoFocusManager autoFocusManager = (AutoFocusManager) ((TaskHolder) this.target).manager;
                autoFocusManager.active = this.flag;
                if (autoFocusManager.started) {
                    Handler handler = autoFocusManager.handler;
                    // All pending callbacks on the handler are dropped before anything is
                    // requeued, so an earlier scheduled focus run does not fire; when the flag is
                    // false nothing is reposted.
                    handler.removeCallbacksAndMessages(null);
                    if (autoFocusManager.active) {
                        // 300000 ms is five minutes.
                        handler.postDelayed(autoFocusManager.focusRunnable, 300000L);
                        break;
                    }
                }
                break;
        }
    }
}
