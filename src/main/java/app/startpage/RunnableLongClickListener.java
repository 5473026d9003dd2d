/*
 * Runs the stored action on a long press and returns true, which tells Android the long click was
 * consumed, so no regular click follows it.
 */
package app.startpage;

import android.view.View;

public final class RunnableLongClickListener implements View.OnLongClickListener {
    public final Runnable action;

    public RunnableLongClickListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.action.run();
        return true;
    }
}
