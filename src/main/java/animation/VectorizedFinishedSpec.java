/*
 * Vector-valued animation spec queried by play time. Implementers supply duration, value and
 * velocity, and the end value is derived from them.
 */
package animation;

public interface VectorizedFinishedSpec {
   /**
    * The end value is the value sampled at the spec's own duration, so it matches
    * getValueFromNanos at that time.
    */
   default AnimationVector getValueAtEnd(AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
      return this.getValueFromNanos(this.getDurationNanos(initialValue, targetValue, initialVelocity), initialValue, targetValue, initialVelocity);
   }

   long getDurationNanos(AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity);

   AnimationVector getValueFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity);

   AnimationVector getVelocityFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity);

   boolean hasFiniteDuration();
}
