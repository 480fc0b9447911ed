/*
 * Pairs a handler source with a String-keyed HashMap of entries that starts empty and has no
 * synchronization of its own.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

@InternalApi
public final class HandlerRegistry {
   public final HandlerSource handler;
   public final Map<String, RegistryEntry> handlers = new HashMap<>();

   public HandlerRegistry(HandlerSource handler) {
      this.handler = handler;
   }
}
