/*
 * Serves four component kinds through one accessibility delegate, with the kind fixed at
 * construction and the target cast to that kind's type when used. Kind 0 treats the target as a
 * MaterialButtonToggleGroup and gives the node collection-item info with the host's position. Kind
 * 1 copies a CheckableImageButton's checkable and checked state onto nodes, and its checked state
 * onto events. Kind 2 copies a NavigationMenuItemView's checkable flag. Any other kind casts the
 * target to k_2 and picks one of two texts. Every node path first lets the platform delegate fill
 * the node.
 */
package app.button;

import K.g_2;
import K.h_2;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.k_2;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class ComponentAccessibilityDelegate extends J.b {
   public final int kind;
   /**
    * Must have the type that kind expects, or the cast fails with a ClassCastException on first
    * use.
    */
   public final Object target;


   public ComponentAccessibilityDelegate(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void c(View host, AccessibilityEvent event) {
      // Only kind 1 changes events, copying the button's checked state onto them after the default
      // handling.
      switch(this.kind) {
      case 1:
         super.c(host, event);
         CheckableImageButton checkableButton = (CheckableImageButton)this.target;
         event.setChecked(checkableButton.j);
         return;
      default:
         super.c(host, event);
      }
   }

   @Override
   public final void d(View host, h_2 info) {
      int currentKind = this.kind;
      Object owner = this.target;
      View.AccessibilityDelegate delegate = this.a;
      switch(currentKind) {
      case 0:
         delegate.onInitializeAccessibilityNodeInfo(host, info.a);
         MaterialButtonToggleGroup group = (MaterialButtonToggleGroup)owner;
         int groupConstant = MaterialButtonToggleGroup.q;
         boolean isButton = host instanceof MaterialButton;
         // Stays -1 when the host is not a MaterialButton or is not found among the group's
         // children.
         int position = -1;
         if(isButton) {
            // Position of the host among the counted buttons of the group
            int counted = 0;

            // Example: children [counted button A, uncounted button B, host] give position 1,
            // because only earlier buttons that pass the group's check add to the count.
            for(int childIndex = 0; childIndex < group.getChildCount(); ++childIndex) {
               if(group.getChildAt(childIndex) == host) {
                  position = counted;
                  break;
               }

               if(group.getChildAt(childIndex) instanceof MaterialButton && group.c(childIndex)) {
                  ++counted;
               }
            }
         }

         info.i(g_2.a(((MaterialButton)host).u, 0, 1, position, 1));
         return;
      case 1:
         AccessibilityNodeInfo checkableInfo = info.a;
         delegate.onInitializeAccessibilityNodeInfo(host, checkableInfo);
         CheckableImageButton imageButton = (CheckableImageButton)owner;
         checkableInfo.setCheckable(imageButton.k);
         checkableInfo.setChecked(imageButton.j);
         return;
      case 2:
         AccessibilityNodeInfo menuInfo = info.a;
         delegate.onInitializeAccessibilityNodeInfo(host, menuInfo);
         NavigationMenuItemView menuItemView = (NavigationMenuItemView)owner;
         menuInfo.setCheckable(menuItemView.D);
         return;
      default:
         delegate.onInitializeAccessibilityNodeInfo(host, info.a);
         k_2 calendar = (k_2)owner;
         // Visibility 0 is View.VISIBLE and picks the first string resource; any other visibility
         // picks the second.
         info.j(calendar.l0.getVisibility() == 0 ? calendar.q(2131886310) : calendar.q(2131886308));
      }
   }
}
