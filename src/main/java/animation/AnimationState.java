/*
 * Mutable state of one animation. The current value and the running flag live in snapshot-state
 * holders from SnapshotStates, while start time, last frame time and velocity are plain fields set
 * by whoever drives the animation. finish() both stops the animation and fires the onFinished
 * callback.
 */
package animation;

import kotlin.jvm.functions.Function0;

import runtime.MutableValue;
import runtime.SnapshotStates;

public final class AnimationState {
   private final VectorConverter typeConverter;
   private long startTimeNanos;
   private long lastFrameTimeNanos;
   private final long durationNanos;
   private final MutableValue valueState;
   private final MutableValue runningState;
   private final Object initialValue;
   private final Function0 onFinished;
   private AnimationVector velocityVector;

   public AnimationState(Object initialValue, VectorConverter typeConverter, AnimationVector initialVelocityVector,
                         long lastFrameTimeNanos, Object targetValue, long durationNanos, boolean isRunning,
                         Function0 onFinished) {
      this.typeConverter = typeConverter;
      this.initialValue = targetValue;
      this.durationNanos = durationNanos;
      this.onFinished = onFinished;
      this.valueState = SnapshotStates.mutableValueOf(initialValue, null, 2, null);
      this.velocityVector = AnimationVectors.copy(initialVelocityVector);
      this.lastFrameTimeNanos = lastFrameTimeNanos;
      // The start time stays at Long.MIN_VALUE until setStartTimeNanos is called.
      this.startTimeNanos = Long.MIN_VALUE;
      this.runningState = SnapshotStates.mutableValueOf(isRunning, null, 2, null);
   }

   public final void finish() {
      // The flag is cleared before the callback runs, so onFinished sees isRunning() as false.
      this.setRunning(false);
      this.onFinished.invoke();
   }

   public final long getStartTimeNanos() {
      return this.startTimeNanos;
   }

   public final void setStartTimeNanos(long startTimeNanos) {
      this.startTimeNanos = startTimeNanos;
   }

   public final long getLastFrameTimeNanos() {
      return this.lastFrameTimeNanos;
   }

   public final void setLastFrameTimeNanos(long lastFrameTimeNanos) {
      this.lastFrameTimeNanos = lastFrameTimeNanos;
   }

   public final long getDurationNanos() {
      return this.durationNanos;
   }

   /**
    * Reads go through the snapshot holder, so the value returned is whatever setValue or the
    * constructor last stored there.
    */
   public final Object getValue() {
      return this.valueState.getValue();
   }

   public final void setValue(Object value) {
      this.valueState.setValue(value);
   }

   public final AnimationVector getVelocityVector() {
      return this.velocityVector;
   }

   public final void setVelocityVector(AnimationVector velocityVector) {
      this.velocityVector = velocityVector;
   }

   public final boolean isRunning() {
      // The holder is written only with boxed booleans, by the constructor and setRunning, so the
      // cast and unboxing succeed.
      return (Boolean)this.runningState.getValue();
   }

   public final void setRunning(boolean running) {
      this.runningState.setValue(running);
   }
}
