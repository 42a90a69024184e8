/*
 * Fixed-length specs whose nanosecond duration includes the delay: 300 ms plus 100 ms gives
 * 400,000,000 ns.
 */
package animation;

public interface FiniteAnimationSpec extends FiniteVectorSpec {
   int getDurationMillis();

   int getDelayMillis();

   @Override
   default long getDurationNanos(AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
      return (this.getDurationMillis() + this.getDelayMillis()) * 1000000L;
   }
}
