/*
 * Subclass of e that reports five integer bounds, a through e, from a carousel layout manager.
 * Mode 0 uses one set of formulas, and every other mode uses a second set.
 */
package carousel;

import H1.e;

import com.google.android.material.carousel.CarouselLayoutManager;

import k0.I_2;

public final class ScrollRange extends e {
    public final int mode;
    public final CarouselLayoutManager layoutManager;

    public ScrollRange(CarouselLayoutManager layoutManager, int mode) {
        // mode 1 uses orientation 0, every other mode orientation 1
        super(mode == 1 ? 0 : 1);
        // A mode such as 2 passes 1 to the superclass like any mode other than 1, and takes the
        // default branch in every method.
        this.mode = mode;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int a() {
        // With o of 1000 and D() of 40, mode 0 returns 1000 and the other modes return 960.
        switch (this.mode) {
            case 0:
                return ((I_2) this.layoutManager).o;
            default:
                I_2 manager = (I_2) this.layoutManager;
                return manager.o - manager.D();
        }
    }

    @Override
    public final int b() {
        // b is non-zero only in mode 0, while d and e can be non-zero only in the other modes.
        switch (this.mode) {
            case 0:
                return ((I_2) this.layoutManager).E();
            default:
                return 0;
        }
    }

    @Override
    public final int c() {
        switch (this.mode) {
            case 0:
                I_2 manager = (I_2) this.layoutManager;
                return manager.n - manager.F();
            default:
                return ((I_2) this.layoutManager).n;
        }
    }

    @Override
    public final int d() {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.layoutManager;
                return carouselLayoutManager.B0() ? carouselLayoutManager.n : 0;
        }
    }

    @Override
    public final int e() {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return ((CarouselLayoutManager) this.layoutManager).G();
        }
    }
}
