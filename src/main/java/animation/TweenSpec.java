/*
 * Tween timing given in milliseconds and converted once to nanoseconds. Values ease from initial
 * to target after the delay, and velocities come from a one-millisecond finite difference of those
 * values.
 */
package animation;

public final class TweenSpec implements FloatTimingSpec {
   private final long durationNanos;
   private final long delayNanos;
   private final int durationMillis;
   private final int delayMillis;
   private final Easing easing;

   public TweenSpec(int durationMillis, int delayMillis, Easing easing) {
      this.durationMillis = durationMillis;
      this.delayMillis = delayMillis;
      this.easing = easing;
      this.durationNanos = (long)this.durationMillis * 1000000L;
      this.delayNanos = (long)this.delayMillis * 1000000L;
   }

   @Override
   public float getValueFromNanos(long playTimeNanos, float initialValue, float targetValue, float initialVelocity) {
      long delayedTimeNanos = playTimeNanos - this.delayNanos;
      long durationNanos = this.durationNanos;
      // Example: duration 300 ms, delay 100 ms and play time 250 ms give 150 ms and progress 0.5
      // before easing. Times before the delay clamp to 0, and times after the end clamp to 300 ms.
      if (delayedTimeNanos < 0L) {
         delayedTimeNanos = 0L;
      }

      if (delayedTimeNanos > durationNanos) {
         delayedTimeNanos = durationNanos;
      }

      float progress;
      // A zero duration avoids dividing by zero and jumps straight to the target.
      if (this.durationMillis == 0) {
         progress = 1.0F;
      } else {
         progress = (float)delayedTimeNanos / (float)durationNanos;
      }

      float easedProgress = this.easing.transform(progress);
      return initialValue * (1.0F - easedProgress) + targetValue * easedProgress;
   }

   @Override
   public float getVelocityFromNanos(long playTimeNanos, float initialValue, float targetValue, float initialVelocity) {
      long delayedTimeNanos = playTimeNanos - this.delayNanos;
      long durationNanos = this.durationNanos;
      if (delayedTimeNanos < 0L) {
         delayedTimeNanos = 0L;
      }

      if (delayedTimeNanos > durationNanos) {
         delayedTimeNanos = durationNanos;
      }

      // At zero, which includes the whole delay, the given initial velocity is returned unchanged.
      if (delayedTimeNanos == 0L) {
         return initialVelocity;
      } else {
         long frameDurationNanos = 1000000L;
         float previousValue = this.getValueFromNanos(this.delayNanos + delayedTimeNanos - frameDurationNanos, initialValue, targetValue, initialVelocity);
         float currentValue = this.getValueFromNanos(this.delayNanos + delayedTimeNanos, initialValue, targetValue, initialVelocity);
         // The value change over the last millisecond, times 1000, gives units per second. A
         // linear tween from 0 to 100 over 100 ms yields 1 * 1000 = 1000.
         return (currentValue - previousValue) * 1000f;
      }
   }

   @Override
   public long getDurationNanos(float initialValue, float targetValue, float initialVelocity) {
      return this.delayNanos + this.durationNanos;
   }
}
