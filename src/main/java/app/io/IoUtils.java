/*
 * Closes a resource for code that may already be failing.
 */
package app.io;

import java.io.Closeable;

import app.common.ThrowableUtils;

public abstract class IoUtils {
   /**
    * A null closeable does nothing. With no pending cause, a close failure propagates unchanged.
    * With a cause, the close failure is attached to it as suppressed and swallowed, so the
    * original error stays primary.
    */
   public static final void closeAndSuppress(Closeable closeable, Throwable cause) {
      try {
         if (closeable != null) {
            if (cause == null) {
               closeable.close();
            } else {
               try {
                  closeable.close();
               } catch (Throwable t) {
                  ThrowableUtils.addSuppressed(cause, t);
               }

            }
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
