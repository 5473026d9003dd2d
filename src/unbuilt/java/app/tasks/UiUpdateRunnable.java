/*
 * Runs one of two deferred actions picked by kind: case 0 hands value to a Callback target, and
 * case 1 passes value to the side sheet behavior's t call together with the view held in its field
 * p.
 */
package app.tasks;

import android.view.View;
import com.google.android.material.sidesheet.SideSheetBehavior;

// Library members cut unchanged from src/main/java/app/tasks/UiUpdateRunnable.java (not built).
class UiUpdateRunnable {
    public int kind;
    public Object target;
    public int value;
    public final void run() {
        switch (kind) {
            case 0:
                ((Callback) target).onValue(value);
                break;
            case 1:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
                View view = (View) sideSheetBehavior.p.get();
                // The call is skipped when p holds no view, and any kind other than 0 or 1 does
                // nothing.
                if (view != null) {
                    sideSheetBehavior.t(view, value, false);
                }
                break;
        }
    }
}
