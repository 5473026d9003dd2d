/*
 * Adapts a Runnable into a view click listener, and every branch of the switch ends by running the
 * stored action once per click.
 */
package app.startpage;

import android.view.View;

import app.settings2.SettingsFragment;

import java.util.concurrent.ExecutorService;

public final class RunnableClickListener implements View.OnClickListener {
    /**
     * Selects a branch in onClick(); values outside 0 to 3 fall to the default branch, which also
     * runs the action.
     */
    public final int mode;
    public final Runnable action;

    public RunnableClickListener(Runnable runnable, int mode) {
        this.mode = mode;
        this.action = runnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
            case 2:
            case 3:
                this.action.run();
                return;
            case 1:
                ExecutorService executorService = SettingsFragment.executor;
                this.action.run();
                return;
            default:
                this.action.run();
                return;
        }
    }
}
