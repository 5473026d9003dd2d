/*
 * Holds one queued event: its name, parameters and creation time, plus a unique id and a session
 * id shared by every event.
 */
package app.events;

import java.util.Map;
import java.util.UUID;

public final class ReportEvent {
   public static final String sessionId = UUID.randomUUID().toString();
   public String uniqueId = "";
   public final String eventName;
   public final Map params;
   public final long clientTime;

   public ReportEvent(String eventName, long clientTime, Map params) {
      this.eventName = eventName;
      this.clientTime = clientTime;
      this.params = params;
      // The unique id is the event name followed directly by a random UUID, with no separator.
      StringBuilder builder = new StringBuilder();
      builder.append(eventName);
      builder.append(UUID.randomUUID().toString());
      this.uniqueId = builder.toString();
   }
}
