/*
 * Builds copies of AnimationSnapshot that keep the source's type converter, either with every
 * field given or with the masked fields taken from the source. Also turns an initial value into a
 * vector.
 */
package animation;

public abstract class AnimationStateKt {
   public static final AnimationSnapshot copyState(AnimationSnapshot state, Object newValue, AnimationVector newVelocityVector, long newStartTimeNanos, long newFinishedTimeNanos, boolean newIsRunning) {
      return new AnimationSnapshot(state.getTypeConverter(), newValue, newVelocityVector, newStartTimeNanos, newFinishedTimeNanos, newIsRunning);
   }

   // Arguments whose bit is set in mask are taken from the given state
   public static AnimationSnapshot copyStateWithDefaults(AnimationSnapshot state, Object newValue, AnimationVector newVelocityVector, long newStartTimeNanos, long newFinishedTimeNanos, boolean newIsRunning, int mask, Object marker) {
      // Example: mask 5 (1 + 4) keeps the source value and start time, while velocity, finished
      // time and running flag come from the arguments.
      if ((mask & 1) != 0) {
         newValue = state.getValue();
      }

      if ((mask & 2) != 0) {
         newVelocityVector = AnimationVectors.copy(state.getVelocityVector());
      }

      if ((mask & 4) != 0) {
         newStartTimeNanos = state.getStartTimeNanos();
      }

      if ((mask & 8) != 0) {
         newFinishedTimeNanos = state.getFinishedTimeNanos();
      }

      if ((mask & 16) != 0) {
         newIsRunning = state.isRunning();
      }

      return copyState(state, newValue, newVelocityVector, newStartTimeNanos, newFinishedTimeNanos, newIsRunning);
   }

   public static final AnimationVector createInitialState(VectorConverter typeConverter, Object initialValue) {
      // Relies on the converter's convertToVector result being an AnimationVector; the cast fails
      // otherwise.
      AnimationVector vector = (AnimationVector)typeConverter.getConvertToVector().invoke(initialValue);
      vector.reset();
      return vector;
   }
}
