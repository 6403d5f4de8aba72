/*
 * Lazily creates one shared Logger on the first getInstance call and returns that same instance on
 * every later call.
 */
package unnamed;

import java.util.Vector;

public final class Logger {
   private static Logger instance = null;

   private Logger() {
      new Vector();
   }

   public static Logger getInstance() {
      if (instance == null) {
         instance = new Logger();
      }

      return instance;
   }
}
