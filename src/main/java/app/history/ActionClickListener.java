/*
 * Routes a click on the history screen by a kind code. Kind 0 asks the hosting activity to show
 * history, and any other kind reloads the fragment's list.
 */
package app.history;

import android.view.View;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final HistoryFragment fragment;

    public ActionClickListener(HistoryFragment historyFragment, int type) {
        this.kind = type;
        fragment = historyFragment;
    }


    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                final HistoryFragment historyFragment = fragment;
                ((NativeMainActivity) historyFragment.requireActivity()).showHistory();
                return;
            // Every kind other than 0 lands here. The retry button passes 1.
            default:
                fragment.reload();
                return;
        }
    }
}
