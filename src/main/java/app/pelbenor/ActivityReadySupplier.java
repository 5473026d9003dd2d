/*
 * Adapts the main activity's interactive check to a BooleanSupplier, so code that takes a supplier
 * can poll whether the activity is ready.
 */
package app.pelbenor;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.util.function.BooleanSupplier;

public final class ActivityReadySupplier implements BooleanSupplier {
    public final NativeMainActivity activity;

    public ActivityReadySupplier(NativeMainActivity activity) {
        this.activity = activity;
    }

    public final boolean getAsBoolean() {
        return activity.isInteractive();
    }
}
