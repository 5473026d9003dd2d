/*
 * Supplies a time in milliseconds: kind 0 reads the wall clock, every other kind the boot-relative
 * elapsed clock, which changes to the system clock do not move.
 */
package app.pelbenor;

import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class ClockSource implements LongSupplier {
  public final int kind;

  public ClockSource(int kind) {
    this.kind = kind;
  }

  @Override public long getAsLong() {
    switch (kind) {
      case 0:
        return System.currentTimeMillis();
      default:
        return SystemClock.elapsedRealtime();
    }
  }
}
