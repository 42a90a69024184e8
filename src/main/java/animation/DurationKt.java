/*
 * Identity helper: the long comes back unchanged, with no unit conversion.
 */
package animation;

public abstract class DurationKt {
   public static long asNanos(long value) {
      return value;
   }
}
