/*
 * Describes an animation sampled by play time in nanoseconds; by default it counts as finished
 * once play time reaches getDurationNanos.
 */
package animation;

public interface Animation {
   boolean isInfinite();

   VectorConverter getTypeConverter();

   AnimationVector getValueAt(long playTimeNanos);

   Object getVelocityAt(long playTimeNanos);

   long getDurationNanos();

   Object getInitialValue();

   default boolean isFinishedFromNanos(long playTimeNanos) {
      return playTimeNanos >= this.getDurationNanos();
   }
}
