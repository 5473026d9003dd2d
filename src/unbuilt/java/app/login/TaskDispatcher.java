/*
 * Runs one of many deferred UI and client tasks, chosen by kind and applied to the object in
 * target, so both must be set before run(). Several cases drive motion: settling a bottom sheet,
 * an auto-scroll that reposts itself every animation frame until it ends, and an animator fade to
 * zero. Others hand off to fragment, lifecycle and client objects. Kind 19 flushes a RecyclerView
 * item animator so removals run first, and moves, changes and additions start only after the work
 * they depend on.
 */
package app.login;
// Library members cut from src/main/java/app/login/TaskDispatcher.java (not built)
import app.pelbenor.MultiTypeAdapter;

import view.ViewTags;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.G_2;
import androidx.fragment.app.q_2;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import client.ClientManager;

import client.ErrorCode;

import result.ResultStatus;

import logging.ClientLogger;

import sheet.SettleTask;

import drag.DragHelper;

import scroll.FlingTask;

import scroll.Scroller;

import widget.TouchView;

import widget.MenuPresenter;

import recycler.AnimatorBase;
import recycler.BatchRunner;
import recycler.ChangeInfo;
import recycler.DefaultAnimator;
import recycler.MoveInfo;
import recycler.RemoveListener;
import recycler.AnimationState;

import recycler.ViewHolderBase;

import java.util.ArrayList;
import java.util.WeakHashMap;
public final class TaskDispatcher implements Runnable {
    /**
     * kind picks the case in run(), and target is cast to the type that case expects, so a
     * mismatched pair throws ClassCastException; kinds without a case do nothing.
     */
    public int kind;
    public Object target;
    @Override
    public final void run() {
        switch (kind) {
            case 1:
                SettleTask settleTask = (SettleTask) target;
                // Clearing the flag first lets the sheet post this task again while it runs.
                settleTask.posted = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) settleTask.sheet;
                DragHelper dragHelper = behavior.M;
                // When the drag helper reports dragging, settle is called again with the same
                // target state. Otherwise the state is applied through C only when L is 2; any
                // other L leaves the sheet unchanged.
                if (dragHelper != null && dragHelper.isDragging()) {
                    settleTask.settle(settleTask.state);
                    return;
                } else {
                    if (behavior.L == 2) {
                        behavior.C(settleTask.state);
                        return;
                    }
                    return;
                }
            case 3:
                FlingTask flingTask = (FlingTask) target;
                TouchView touchView = flingTask.view;
                Scroller scroller = flingTask.scroller;
                if (flingTask.running) {
                    boolean notEscaped = true;
                    // The first frame starts the scroller clock: endTime -1 means no end is set
                    // yet, and setting lastTime to startTime keeps the first delta near zero.
                    if (flingTask.firstFrame) {
                        flingTask.firstFrame = false;
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.endTime = -1L;
                        scroller.lastTime = scroller.startTime;
                        scroller.velocity = 0.5f;
                    }
                    // notEscaped stays true only when an end time is set and now is past endTime
                    // plus duration, so the scroll stops then, or as soon as canScroll returns
                    // false.
                    if (scroller.endTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.endTime + scroller.duration) {
                        notEscaped = false;
                    }
                    if (notEscaped || !flingTask.canScroll()) {
                        flingTask.running = false;
                        return;
                    }
                    // Action 3 is ACTION_CANCEL: one synthetic cancel tells the view to drop the
                    // gesture it was tracking before scrolling takes over, and the event is
                    // recycled after use.
                    if (flingTask.needsCancel) {
                        flingTask.needsCancel = false;
                        long now = SystemClock.uptimeMillis();
                        MotionEvent cancel = MotionEvent.obtain(now, now, 3, 0, 0, 0);
                        touchView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // A zero lastTime means the clock was never started, so no elapsed time can be
                    // measured.
                    if (scroller.lastTime == 0) {
                        throw new RuntimeException(
                                "Cannot compute scroll delta before calling start()");
                    }
                    long currentTime = AnimationUtils.currentAnimationTimeMillis();
                    float t = scroller.computeOffset(currentTime);
                    // Elapsed time is weighted by 4t(1 - t), which is 0 at t = 0 and t = 1 and 1
                    // at t = 0.5. For example, t = 0.25 gives 0.75, so 16 ms with scale 10 scrolls
                    // (int)(0.75 * 16 * 10) = 120 pixels, truncated toward zero.
                    float c = 4.0f * t;
                    int delta = (int) (((-c * t) + c)
                            * (currentTime - scroller.lastTime)
                            * scroller.scale);
                    scroller.lastTime = currentTime;
                    flingTask.recycler.scrollListBy(delta);
                    WeakHashMap weakHashMap = ViewTags.tags;
                    // Reposting on the animation clock repeats the step every frame until a stop
                    // condition clears running.
                    touchView.postOnAnimation(this);
                    return;
                }
                return;
            case 5:
                // The click is followed by jumpDrawablesToCurrentState so drawable state changes
                // from it show at once instead of animating.
                View v = ((TextInputLayout) target).i.m;
                v.performClick();
                v.jumpDrawablesToCurrentState();
                return;
            case 6:
                ((DragHelper) target).reset(0);
                return;
            case 7:
                try {
                    androidx.activity.j_2.c((androidx.activity.j_2) target);
                    return;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(
                            e.getMessage(), "Can not perform this action after onSaveInstanceState"))
                        throw e;
                    return;
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(
                            e.getMessage(),
                            "Attempt to invoke virtual method 'android.os.Handler"
                                    + " android.app.FragmentHostCallback.getHandler()' on a null"
                                    + " object reference")) throw e;
                    return;
                }
            case 8:
                androidx.fragment.app.e info = (androidx.fragment.app.e) target;
                // endViewTransition releases c, which container b kept for its exit animation,
                // before d.d() runs.
                info.b.endViewTransition(info.c);
                info.d.d();
                return;
            case 9:
                androidx.fragment.app.m_2 dialogFragment = (androidx.fragment.app.m_2) target;
                dialogFragment.d0.onDismiss(dialogFragment.l0);
                return;
            case 10:
                q_2 q2 = (q_2) target;
                if (q2.N != null) q2.k();
                return;
            case 11:
                ((G_2) target).z(true);
                return;
            case 12:
                Object obj;
                // The pending value is taken and f is reset to k_3 under the lock on a, so a value
                // set after the swap waits for a later run; j is called outside the lock.
                synchronized (((x_2) target).a) {
                    obj = ((x_2) target).f;
                    ((x_2) target).f = x_2.k_3;
                }
                ((x_2) target).j(obj);
                return;
            case 13:
                ((ClientManager) target).disconnect();
                return;
            case 14:
                ClientLogger clientLogger = ((ClientManager) ((MultiTypeAdapter) target).manager).client;
                clientLogger.disconnect(clientLogger.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 15:
                ((ErrorCode) target).callback.onResult(new ResultStatus(4));
                return;
            case 16:
                TouchView listView = (TouchView) target;
                listView.hoverRunnable = null;
                listView.drawableStateChanged();
                return;
            case 17:
                ActionMenuView actionMenuView = ((Toolbar) target).g;
                // The overflow menu is shown only when both the action menu view and its presenter
                // exist; otherwise nothing happens.
                if (actionMenuView != null) {
                    MenuPresenter presenter = actionMenuView.z;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                        return;
                    }
                    return;
                }
                return;
            case 18:
                AnimationState appBarLayout = (AnimationState) target;
                ValueAnimator animator = appBarLayout.animator;
                int currentState = appBarLayout.state;
                // Only states 1 and 2 start the fade, and state 1 first cancels the running
                // animator; any other state returns unchanged. The animator then runs from its
                // current value to 0 over 500 ms in state 3, for example from 0.6 down to 0.
                if (currentState != 1) {
                    if (currentState != 2) {
                        return;
                    }
                } else {
                    animator.cancel();
                }
                appBarLayout.state = 3;
                animator.setFloatValues((float) animator.getAnimatedValue(), 0.0f);
                animator.setDuration(500L);
                animator.start();
                return;
            case 19:
                RecyclerView recyclerView = (RecyclerView) target;
                AnimatorBase base = recyclerView.N;
                if (base != null) {
                    DefaultAnimator defaultItemAnimator = (DefaultAnimator) base;
                    long removeDuration = defaultItemAnimator.removeDuration;
                    ArrayList pendingRemovals = defaultItemAnimator.pendingRemovals;
                    // Each flag is true when its list is empty: evenIfQueued for removals, noMoves
                    // for moves, needsInMixed for changes and noAdditions for additions.
                    boolean evenIfQueued = pendingRemovals.isEmpty();
                    ArrayList pendingMoves = defaultItemAnimator.pendingMoves;
                    boolean noMoves = pendingMoves.isEmpty();
                    ArrayList pendingChanges = defaultItemAnimator.pendingChanges;
                    boolean needsInMixed = pendingChanges.isEmpty();
                    ArrayList pendingAdditions = defaultItemAnimator.pendingAdditions;
                    boolean noAdditions = pendingAdditions.isEmpty();
                    // The flush runs only when at least one list has entries; with all four empty,
                    // only o0 is cleared below.
                    if (!evenIfQueued || !noMoves || !noAdditions || !needsInMixed) {
                        // Removals start at once: each holder joins removeAnimations and its view
                        // fades to alpha 0 over removeDuration, with a RemoveListener holding the
                        // animator and the view.
                        for (Object object : pendingRemovals) {
                            ViewHolderBase view = (ViewHolderBase) object;
                            View paramsAnimation = view.itemView;
                            ViewPropertyAnimator paramsAnimation1 = paramsAnimation.animate();
                            defaultItemAnimator.removeAnimations.add(view);
                            paramsAnimation1
                                    .setDuration(removeDuration)
                                    .alpha(0.0f)
                                    .setListener(
                                            new RemoveListener(
                                                    defaultItemAnimator,
                                                    view,
                                                    paramsAnimation1,
                                                    paramsAnimation))
                                    .start();
                        }
                        pendingRemovals.clear();
                        if (!noMoves) {
                            // The moves are copied into a new batch and the pending list is
                            // cleared, so moves queued later form a separate batch; the batch is
                            // recorded in movesList before it runs.
                            ArrayList arrayList2 = new ArrayList();
                            arrayList2.addAll(pendingMoves);
                            defaultItemAnimator.movesList.add(arrayList2);
                            pendingMoves.clear();
                            BatchRunner defaultItemAnimatorMoverunnable = new BatchRunner(
                                    defaultItemAnimator, arrayList2, 0);
                            // With removals pending, the batch is posted removeDuration later so
                            // moves begin after the fades; otherwise it runs now. The first move's
                            // view only hosts the post.
                            if (!evenIfQueued) {
                                View moveView = ((MoveInfo) arrayList2.get(0)).holder.itemView;
                                WeakHashMap weakHashMap2 = ViewTags.tags;
                                moveView.postOnAnimationDelayed(defaultItemAnimatorMoverunnable,
                                        removeDuration);
                            } else {
                                defaultItemAnimatorMoverunnable.run();
                            }
                        }
                        if (!needsInMixed) {
                            ArrayList arrayList3 = new ArrayList();
                            arrayList3.addAll(pendingChanges);
                            defaultItemAnimator.changesList.add(arrayList3);
                            pendingChanges.clear();
                            BatchRunner defaultItemAnimatorChangeunnable = new BatchRunner(
                                    defaultItemAnimator, arrayList3, 1);
                            // Changes follow the same timing as moves, so both start together once
                            // any removals end.
                            if (!evenIfQueued) {
                                View changeView = ((ChangeInfo) arrayList3.get(0)).holder.itemView;
                                WeakHashMap weakHashMap3 = ViewTags.tags;
                                changeView.postOnAnimationDelayed(defaultItemAnimatorChangeunnable,
                                        removeDuration);
                            } else {
                                defaultItemAnimatorChangeunnable.run();
                            }
                        }
                        if (!noAdditions) {
                            ArrayList arrayList4 = new ArrayList();
                            arrayList4.addAll(pendingAdditions);
                            defaultItemAnimator.additionsList.add(arrayList4);
                            pendingAdditions.clear();
                            BatchRunner defaultItemAnimatorAddunnable = new BatchRunner(
                                    defaultItemAnimator, arrayList4, 2);
                            // Additions wait for all earlier work: removeDuration if removals
                            // exist, plus the longer of the move and change durations present. For
                            // example, removeDuration 120, moveDuration 250 and changeDuration 300
                            // give 420 ms; with only additions pending, they run immediately.
                            if (!evenIfQueued || !noMoves || !needsInMixed) {
                                long delay = evenIfQueued ? 0L : removeDuration;
                                long abrslmax = Math
                                        .max(noMoves ? 0L : defaultItemAnimator.moveDuration,
                                                needsInMixed ? 0L : defaultItemAnimator.changeDuration);
                                View addView = ((ViewHolderBase) arrayList4.get(0)).itemView;
                                WeakHashMap weakHashMap4 = ViewTags.tags;
                                addView.postOnAnimationDelayed(defaultItemAnimatorAddunnable,
                                        delay + abrslmax);
                            } else {
                                defaultItemAnimatorAddunnable.run();
                            }
                        }
                    }
                }
                // o0 is cleared on every pass, whether or not anything was flushed.
                recyclerView.o0 = false;
                return;
            case 20:
                ((StaggeredGridLayoutManager) target).A0();
                return;
        }
    }
}
