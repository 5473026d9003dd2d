/*
 * Subclass of v_2 whose behavior depends on the constructor used: the layout-manager constructor
 * sets mode 0, and the context-only one sets mode 1.
 */
package carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import k0.v_2;

public final class CarouselSmoothScroller extends v_2 {
    public final int mode;

    public CarouselSmoothScroller(CarouselLayoutManager layoutManager, Context context) {
        super(context);
        this.mode = 0;
    }

    public CarouselSmoothScroller(Context context) {
        super(context);
        this.mode = 1;
    }

    @Override
    public int b(View view, int snapPreference) {
        // Mode 0 answers 0 from b and c and null from f. Mode 1 defers all three to the
        // superclass.
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return super.b(view, snapPreference);
        }
    }

    @Override
    public int c(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return super.c(view, snapPreference);
        }
    }

    @Override
    public float d(DisplayMetrics metrics) {
        switch (this.mode) {
            // Mode 1 scales with screen density: it returns 100 / 400 = 0.25 at 400 dpi and 0.625
            // at 160 dpi. Mode 0 defers to the superclass.
            case 1:
                return 100.0f / metrics.densityDpi;
            default:
                return super.d(metrics);
        }
    }

    @Override
    public PointF f(int targetPosition) {
        switch (this.mode) {
            case 0:
                return null;
            default:
                return super.f(targetPosition);
        }
    }
}
