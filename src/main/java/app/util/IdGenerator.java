/*
 * Builds numeric id strings from the current epoch milliseconds followed by a zero-padded random
 * number from 0 to 9999. For example, time 123456 and random 42 give "1234560042".
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdGenerator {
   public static final int initialCounter;


   static {
      initialCounter = 0;
      new AtomicInteger(0);
   }

   public static String createRandomId() {
      StringBuilder id = new StringBuilder();
      id.append(String.valueOf(System.currentTimeMillis()));
      id.append(String.format("%04d", new Object[]{Integer.valueOf((int)(Math.random() * 10000.0D))}));
      return id.toString();
   }
}
