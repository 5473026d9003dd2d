/*
 * Runnable that opens the sites screen through TodayFragment's host activity, passing false for
 * type 0 and true for every other type, the same call ActionClickListener makes for code 4.
 */
package app.search;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class ActivityRunnable implements Runnable {
   public final int type;
   public final TodayFragment fragment;

   public ActivityRunnable(TodayFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         ((NativeMainActivity)this.fragment.requireActivity()).showSites(false);
         return;
      default:
         ((NativeMainActivity)this.fragment.requireActivity()).showSites(true);
         return;
      }
   }
}
