/*
 * Saved view state that adds one checked flag after the parent state. The flag is written as int 1
 * or 0 and read back in the same order, so any value other than 1 restores as unchecked.
 */
package app.button;

import savedstate.SavedStateCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class CheckableSavedState extends Y.b {
   public static final Parcelable.Creator<CheckableSavedState> CREATOR = new SavedStateCreator(1);
   public boolean checked;


   public CheckableSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      if(loader == null) {
         CheckableSavedState.class.getClassLoader();
      }

      boolean readChecked;
      if(parcel.readInt() == 1) {
         readChecked = true;
      } else {
         readChecked = false;
      }

      this.checked = readChecked;
   }

   /**
    * Used when saving; checked starts false until it is assigned, and writeToParcel appends it
    * after the parent's data.
    */
   public CheckableSavedState(Parcelable superState) {
      super(superState);
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      int checkedValue;
      if(this.checked) {
         checkedValue = 1;
      } else {
         checkedValue = 0;
      }

      parcel.writeInt(checkedValue);
   }
}
