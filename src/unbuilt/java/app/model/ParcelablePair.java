/*
 * Holds two CodecBytes values and writes them into a Parcel under field ids 1 and 2. CREATOR, a
 * TypedParcelCreator with type 10, reads those ids back and rebuilds the pair by copying each byte
 * array. Equality compares both fields through ParcelEquals, and hashing uses Arrays.hashCode,
 * which accepts null elements.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.emoji2.text.r_2;

import base.ParcelBase;
import codec.CodecBytes;
import parcel.ParcelEquals;

import java.util.Arrays;

public final class ParcelablePair extends ParcelBase {

  // Fields ------------------------------------------------------------------

  public static final Parcelable.Creator<ParcelablePair> CREATOR = new TypedParcelCreator(10);

  public final CodecBytes first;
  public final CodecBytes second;

  // Lifecycle ---------------------------------------------------------------

  public ParcelablePair(CodecBytes first, CodecBytes second) {
    this.first = first;
    this.second = second;
  }

  // Object ------------------------------------------------------------------

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ParcelablePair)) return false;
    ParcelablePair b = (ParcelablePair) o;
    return ParcelEquals.equal(first, b.first)
        && ParcelEquals.equal(second, b.second);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {first, second});
  }

  // Parcelable --------------------------------------------------------------

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The value returned here goes to r_2.S after both fields, so every field write must fall
    // between these two calls.
    int pos = r_2.R(parcel, 20293);
    CodecBytes firstValue = first;
    // Ids 1 and 2 must match the ids that case 10 of TypedParcelCreator reads. A null field is
    // passed on as null, not converted to bytes.
    r_2.M(parcel, 1, firstValue == null ? null : firstValue.toByteArray());
    CodecBytes secondValue = second;
    r_2.M(parcel, 2, secondValue == null ? null : secondValue.toByteArray());
    r_2.S(parcel, pos);
  }
}
