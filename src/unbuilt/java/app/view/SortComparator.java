/*
 * One Comparator whose ordering is picked by kind. Kind 0 orders views by top edge ascending, 1
 * orders SortableItem values, 2 orders IndexedItem values by index ascending, and 3 orders Map
 * entries by their keys' natural order. Any other kind orders views by Z, highest first. The
 * objects passed in must match the kind, or the casts throw ClassCastException.
 */
package app.view;

import viewutil.ViewTags;
import viewutil.ViewZUtils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import items.IndexedItem;
import recycler.SortableItem;

public final class SortComparator implements Comparator {
   public final int kind;

   public SortComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      int result = 0;
      int difference;
      View firstView;
      View secondView;
      switch (this.kind) {
         case 0:
            firstView = (View)first;
            secondView = (View)second;
            // A smaller top, higher on screen, comes first: tops 10 and 40 give -30.
            return firstView.getTop() - secondView.getTop();
         case 1:
            SortableItem firstItem = (SortableItem)first;
            SortableItem secondItem = (SortableItem)second;
            RecyclerView firstRecycler = firstItem.recyclerView;
            // Items without a RecyclerView sort last
            if ((firstRecycler == null) != (secondItem.recyclerView == null)) {
               if (firstRecycler == null) {
                  difference = 1;
               } else {
                  difference = -1;
               }

               return difference;
            }

            // Pinned items come before unpinned ones, once both have or both lack a RecyclerView.
            boolean firstPinned = firstItem.pinned;
            if (firstPinned != secondItem.pinned) {
               if (firstPinned) {
                  difference = -1;
               } else {
                  difference = 1;
               }

               return difference;
            }

            // Higher priority first, then lower order first
            difference = secondItem.priority - firstItem.priority;
            // Priorities 5 and 3 give 3 - 5 = -2, so the priority-5 item comes first; with equal
            // priorities, orders 2 and 7 give -5.
            if (difference != 0) {
               return difference;
            }

            difference = firstItem.order - secondItem.order;
            if (difference != 0) {
               result = difference;
            }

            return result;
         case 2:
            IndexedItem firstIndexed = (IndexedItem)first;
            IndexedItem secondIndexed = (IndexedItem)second;
            return firstIndexed.index - secondIndexed.index;
         case 3:
            Map.Entry firstEntry = (Map.Entry)first;
            Map.Entry secondEntry = (Map.Entry)second;
            // A null entry or key throws NullPointerException instead of being ordered, and the
            // keys must be mutually Comparable.
            Objects.requireNonNull(firstEntry);
            Objects.requireNonNull(secondEntry);
            Comparable firstKey = (Comparable)firstEntry.getKey();
            Comparable secondKey = (Comparable)secondEntry.getKey();
            Objects.requireNonNull(firstKey);
            Objects.requireNonNull(secondKey);
            return firstKey.compareTo(secondKey);
         default:
            firstView = (View)first;
            secondView = (View)second;
            WeakHashMap tagMap = ViewTags.tagMap;
            // Z values 4 and 1 give -1, so the view with Z 4 sorts first; equal Z values give 0.
            float firstZ = ViewZUtils.getZ(firstView);
            float secondZ = ViewZUtils.getZ(secondView);
            // Higher Z first
            if (firstZ > secondZ) {
               result = -1;
            } else if (firstZ < secondZ) {
               result = 1;
            }

            return result;
      }
   }
}
