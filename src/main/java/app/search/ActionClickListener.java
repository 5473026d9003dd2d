/*
 * Runs one TodayFragment action chosen by the type code given at construction. Codes 0, 3, 4 and 6
 * call into the hosting NativeMainActivity. Codes 1 and 2 go to the fragment's viewModel, and 5 to
 * its sourceViewModel. Any other code opens an empty search, the same as 6.
 */
package app.search;

import android.view.View;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class ActionClickListener implements android.view.View.OnClickListener {
   public final int type;
   public final TodayFragment fragment;

   public ActionClickListener(TodayFragment fragment, int type) {
      this.type = type;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.type) {
      case 0:
         ((NativeMainActivity)this.fragment.requireActivity()).cameraPermissionHelper.requestPermission();
         return;
      case 1:
         this.fragment.viewModel.refresh();
         return;
      case 2:
         this.fragment.viewModel.fetchFallback();
         return;
      case 3:
         ((NativeMainActivity)this.fragment.requireActivity()).showHistory();
         return;
      case 4:
         ((NativeMainActivity)this.fragment.requireActivity()).showSites(true);
         return;
      case 5:
         this.fragment.sourceViewModel.loadSites(true);
         return;
      case 6:
         ((NativeMainActivity)this.fragment.requireActivity()).showSearch("");
         return;
      default:
         ((NativeMainActivity)this.fragment.requireActivity()).showSearch("");
         return;
      }
   }
}
