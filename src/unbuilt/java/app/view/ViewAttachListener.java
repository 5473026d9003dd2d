/*
 * Runs ViewAttachHelper.attach on a view the first time it is attached to a window.
 */
package app.view;

import viewutil.ViewAttachHelper;
import viewutil.ViewTags;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
   @Override
   public final void onViewAttachedToWindow(View view) {
      // Removing itself first limits the attach call to once per registration, even after a detach
      // and reattach.
      view.removeOnAttachStateChangeListener(this);
      WeakHashMap tagMap = ViewTags.tagMap;
      ViewAttachHelper.attach(view);
   }

   @Override
   public final void onViewDetachedFromWindow(View view) {
   }
}
