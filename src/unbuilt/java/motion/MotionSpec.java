/*
 * Reads an animator resource into two maps keyed by property name: one holds each ObjectAnimator's
 * PropertyValuesHolder array, the other a TimingSpec with its delay, duration, interpolator and
 * repeat settings. load inflates the resource and passes either the AnimatorSet's child animations
 * or the single animator to fromAnimators, which builds the spec. Equality and hashing look only
 * at the timings.
 */
package motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import maps.KeyValueMap;

public final class MotionSpec {
    public final KeyValueMap timings = new KeyValueMap(0);
    public final KeyValueMap values = new KeyValueMap(0);

    /**
     * Returns null when inflation yields nothing or when anything throws, including the
     * IllegalArgumentException from fromAnimators.
     */
    public static MotionSpec load(Context context, int i) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, i);
            if (animator instanceof AnimatorSet) {
                // getChildAnimations returns only direct children, so a nested AnimatorSet reaches
                // fromAnimators as a non-ObjectAnimator and the whole load returns null.
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }
            if (animator != null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(animator);
                return fromAnimators(arrayList);
            }
        } catch (Exception e) {
            Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(i), e);
        }
        return null;
    }

    /**
     * Every animator in the list must be an ObjectAnimator, and the first one that is not stops
     * the build with IllegalArgumentException.
     */
    public static MotionSpec fromAnimators(ArrayList arrayList) {
        MotionSpec motionSpec = new MotionSpec();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) arrayList.get(i);
            if (animator instanceof ObjectAnimator) {
                ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                String propertyName = objectAnimator.getPropertyName();
                PropertyValuesHolder[] values = objectAnimator.getValues();
                motionSpec.values.put(propertyName, values);
                String propertyName2 = objectAnimator.getPropertyName();
                long startDelay = objectAnimator.getStartDelay();
                long duration = objectAnimator.getDuration();
                TimeInterpolator interpolator = objectAnimator.getInterpolator();
                // Platform interpolators are replaced by the shared presets
                if (!(interpolator instanceof AccelerateDecelerateInterpolator) && interpolator != null) {
                    if (interpolator instanceof AccelerateInterpolator) {
                        interpolator = InterpolatorPresets.accelerate;
                    } else if (interpolator instanceof DecelerateInterpolator) {
                        interpolator = InterpolatorPresets.decelerate;
                    }
                } else {
                    interpolator = InterpolatorPresets.accelerateDecelerate;
                }
                TimingSpec timingSpec = new TimingSpec();
                timingSpec.repeatCount = 0;
                timingSpec.repeatMode = 1;
                timingSpec.delay = startDelay;
                timingSpec.duration = duration;
                timingSpec.interpolator = interpolator;
                // Repeat count and mode are taken from the animator.
                timingSpec.repeatCount = objectAnimator.getRepeatCount();
                timingSpec.repeatMode = objectAnimator.getRepeatMode();
                motionSpec.timings.put(propertyName2, timingSpec);
            } else {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
        }
        return motionSpec;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotionSpec)) {
            return false;
        }
        // Two specs with the same timings are equal even if their values maps differ; hashCode
        // uses the same field, so the two stay consistent.
        return this.timings.equals(((MotionSpec) obj).timings);
    }

    @Override
    public final int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public final String toString() {
        // The identity hash tells instances apart even when equals says they match.
        return "\n" + MotionSpec.class.getName() + "{" + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }
}
