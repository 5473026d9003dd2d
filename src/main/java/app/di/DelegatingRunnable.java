package app.di;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a Function0 to Runnable. Both kinds invoke the task the same way and discard its
 * result.
 */
public final class DelegatingRunnable implements Runnable {

    public final int kind;
    public final Function0 task;

    public DelegatingRunnable(Function0 task, int kind) {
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
