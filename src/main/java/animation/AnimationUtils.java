/*
 * Helpers that build a TargetedAnimation, converting the initial velocity through the converter,
 * and that express an animation's duration in whole milliseconds.
 */
package animation;

public abstract class AnimationUtils {
   public static final TargetedAnimation createAnimationState(AnimationSpecProvider specProvider, VectorConverter converter, Object initialValue, Object targetValue, Object initialVelocityVector) {
      return new TargetedAnimation(specProvider, converter, initialValue, targetValue, (AnimationVector)converter.getConvertToVector().invoke(initialVelocityVector));
   }

   public static final long durationMillis(Animation animation) {
      // Integer division truncates: 1,999,999 ns gives 1 ms.
      return animation.getDurationNanos() / 1000000L;
   }
}
