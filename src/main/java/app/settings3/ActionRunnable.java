package app.settings3;


import com.pelbenor.app.nativeapp.app.NativeMainActivity;

// Mode 0 opens the lock screen, any other mode shows the PIN setup dialog.
public final class ActionRunnable
        implements Runnable {
    public final int mode;
    public final SettingsFragment target;

    public ActionRunnable(SettingsFragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((NativeMainActivity) target.requireActivity()).showScreen("lock");
                break;
            default:
                target.showPinSetupDialog();
        }
    }
}
