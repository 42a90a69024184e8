/*
 * Builds a vectorized animation spec for the given value converter.
 */
package animation;

public interface AnimationSpecProvider {
  VectorizedFinishedSpec createSpec(VectorConverter converter);

}
