/*
 * Drives AndroidX fragment, toolbar, night-mode and window-inset internals directly through their
 * fields. A fragment is shown through a transaction that commits at once with no back-stack entry.
 * The night mode is reapplied only once the delegate's U flag allows it, and the insets controller
 * class depends on the API level.
 */
package com.pelbenor.app.nativeapp.app;
// Library bodies that the first commit had inlined into NativeMainActivity; each is now one call
// to the real androidx API (named before each block). Kept here unchanged, not built.
class NativeMainActivity {
    public MaterialToolbar toolbar;
// showSelectedTab: FragmentTransaction.show(target) and commitNow()
    public final void showSelectedTab() {
            FragmentManager tfm = target.x;
            // A target owned by a FragmentManager other than tx.q is rejected; a target with no
            // owner (null) passes.
            if (tfm != null && tfm != tx.q) {
                throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment " + target.toString() + " is already attached to a FragmentManager.");
            }
        // Commit immediately without a back stack entry
        if (tx.g) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        tx.h = false;
        tx.q.A(tx, false);
    }
// showTeenPassword: DialogFragment.show(fm, "teen.password")
    public final void showTeenPassword(boolean forExit) {
            fragment.n0 = false;
            fragment.o0 = true;
            FragmentManager fm = l();
            BackStackRecord tx = new BackStackRecord(fm);
            tx.p = true;
            // The fragment is added with container id 0 under the tag teen.password, so it can be
            // found again by that tag.
            tx.f(0, fragment, "teen.password", 1);
            tx.e(false);
    }
// updateToolbar: Toolbar.setTitleTextAppearance(context, res)
    public final void updateToolbar() {
        // The appearance is stored even when no title view exists yet (h is null); only an
        // existing view is restyled now.
        this.toolbar.r = titleAppearance;
        c0_2 titleView = this.toolbar.h;
        if (titleView != null) {
            titleView.setTextAppearance(this, titleAppearance);
        }
    }
// attachBaseContext: AppCompatDelegate.setLocalNightMode(mode)
    public final void attachBaseContext(Context context) {
        n_2 zNight = n();
        z zVar = (z) zNight;
        // An unchanged mode does nothing. A new mode is always stored, but it is reapplied through
        // n(true, true) only when U is set.
        if (zVar.Y != mode) {
            zVar.Y = mode;
            if (zVar.U) {
                zVar.n(true, true);
            }
        }
    }
// onCreate: ViewCompat.setOnApplyWindowInsetsListener / new WindowInsetsControllerCompat(window, view)
    public final void onCreate(Bundle bundle) {
        WeakHashMap weakHashMap = J.K_2.a;
        U1.e keyboardController = new U1.e(view);
        k1.a_2 insetsController;
        // API 35 and above gets p0_2, 30 to 34 gets o0_2, 26 to 29 gets m0_2, and older levels get
        // l0_2; for example, API 31 uses o0_2.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 35) {
            insetsController = new p0_2(window, keyboardController);
        } else if (sdkInt >= 30) {
            insetsController = new o0_2(window, keyboardController);
        } else if (sdkInt >= 26) {
            insetsController = new m0_2(window, keyboardController);
        } else {
            insetsController = new l0_2(window, keyboardController);
        }
        insetsController.g0(isLight);
        insetsController.f0(isLight);
// onCreate: FragmentManager.addOnBackStackChangedListener(listener)
        if (fm.l == null) {
            fm.l = new ArrayList<>();
        }
        fm.l.add(firstListener);
        ActivityIndex secondListener = new ActivityIndex(this, 1);
        if (fm1.l == null) {
            fm1.l = new ArrayList<>();
        }
        fm1.l.add(secondListener);
    }
}
