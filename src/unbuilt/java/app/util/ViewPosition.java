package app.util;

import android.view.View;

import geometry.IntPoint;

import k0.Y_2;

/**
 * Holds a left/top pair for a view, either given directly or copied from a holder's item view by
 * snapshot, and turns it into an IntPoint. The type value affects only toString: type 2 prints
 * "<left top>", such as "<10 20>", and other types fall back to Object.toString.
 */
public final class ViewPosition {
   public final int type;
   public int top;
   public int left;

   public ViewPosition(int type) {
      this.type = type;
   }

   public ViewPosition(int left, int top, int type) {
      this.type = type;
      this.left = left;
      this.top = top;
   }

   public void snapshot(Y_2 holder) {
      View itemView = holder.a;
      this.left = itemView.getLeft();
      this.top = itemView.getTop();
      itemView.getRight();
      itemView.getBottom();
   }

   public IntPoint toPoint() {
      return new IntPoint(this.left, this.top);
   }

   @Override
   public String toString() {
      switch(this.type) {
      case 2:
         StringBuilder text = new StringBuilder("<");
         text.append(this.left);
         text.append(" ");
         text.append(this.top);
         text.append(">");
         return text.toString();
      default:
         return super.toString();
      }
   }
}
