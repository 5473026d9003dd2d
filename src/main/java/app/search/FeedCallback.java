/*
 * Turns results and failures from the today feed's background loads into tasks posted on
 * TodayViewModel's main executor, so follow-up handling runs there instead of on the reporting
 * thread. Each callback carries the epoch or request id that was current when its load began. Its
 * kind, fixed at construction, picks the task code: TodayViewModel uses kind 0 for the repository
 * request, 1 for the snapshot read, 2 for the fallback load and 3 for recommendations.
 */
package app.search;

import app.auth.StateRefreshTask;
import app.auth.UiUpdateTask;
import app.data.ResultCallback;
import app.data.Snapshot;

import java.util.ArrayList;
import java.util.List;

import callbacks2.ResultListener;

public final class FeedCallback implements ResultCallback, ResultListener {
    public final int kind;
    public final TodayViewModel owner;
    public final long epoch;

    public FeedCallback(TodayViewModel owner, long epoch, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.epoch = epoch;
    }

    @Override
    public void onFailure() {
        // Kinds 0 and 1 hand the view model to the failure task, and kinds 2 and up hand this
        // callback instead.
        switch (kind) {
            case 0:
                owner.mainExecutor.execute(new StateRefreshTask(owner, epoch, 5));
                break;
            case 1:
                owner.mainExecutor.execute(new StateRefreshTask(owner, epoch, 5));
                break;
            case 2:
                owner.mainExecutor.execute(new StateRefreshTask(this, epoch, 6));
                break;
            default:
                owner.mainExecutor.execute(new StateRefreshTask(this, epoch, 7));
                break;
        }
    }

    @Override
    public void onSuccess(ArrayList result) {
        owner.mainExecutor.execute(new UiUpdateTask(this, epoch, result, 6));
    }

    @Override
    public void onResult(Object obj) {
        // The payload type follows kind: kind 1 must deliver a Snapshot and every other kind a
        // List, or the cast throws ClassCastException.
        switch (kind) {
            case 1:
                Snapshot snap = (Snapshot) obj;
                owner.mainExecutor.execute(new UiUpdateTask(this, epoch, snap, 7));
                break;
            case 2:
                List items = (List) obj;
                owner.mainExecutor.execute(new UiUpdateTask(this, epoch, items, 8));
                break;
            default:
                List queueItems = (List) obj;
                owner.mainExecutor.execute(new UiUpdateTask(this, epoch, queueItems, 9));
                break;
        }
    }
}
