/*
 * Converts a value to an AnimationVector through the converter, passing null through as null, and
 * wraps keyframe timing arguments in a TimedEasingSpec.
 */
package animation;

public abstract class VectorConvertersKt {
   public static final AnimationVector convertToVector(VectorConverter converter, Object value) {
      if (value == null) {
         return null;
      } else {
         return (AnimationVector)converter.getConvertToVector().invoke(value);
      }
   }

   public static final TimedEasingSpec createVectorKeyframes(int durationMillis, int delayMillis, Easing easing) {
      return new TimedEasingSpec(durationMillis, delayMillis, easing);
   }
}
