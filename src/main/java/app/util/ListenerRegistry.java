/*
 * Exposes only a constant defaultValue of zero.
 */
package app.util;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ListenerRegistry {
   public static final int defaultValue;


   static {
      defaultValue = 0;
      new CopyOnWriteArraySet();
   }
}
