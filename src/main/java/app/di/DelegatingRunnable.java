package app.di;

import actions.StoreAction;

/**
 * Adapts a StoreAction to Runnable. Both kinds invoke the task the same way and discard its
 * result.
 */
public final class DelegatingRunnable implements Runnable {

    public final int kind;
    public final StoreAction task;

    public DelegatingRunnable(StoreAction task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.task.invoke();
                return;
            default:
                this.task.invoke();
                return;
        }
    }
}
