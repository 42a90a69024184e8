/*
 * Builds ComponentAnimations over a fixed time range. Given a vector, it makes one
 * ComponentAnimation per component, seeded with that component's value; given null, a single
 * shared animation with value 0 answers every index. The static block prepares empty arrays and a
 * default one-interval ArcSpline.
 */
package animation;

public abstract class ArcSplineFactoryKt {
   private static final int[] emptyInts;
   private static final float[] emptyFloats;
   private static final ArcSpline defaultArcSpline;

   public static final ComponentAnimations createArcSpline(AnimationVector val1, float mintime, float maxtime) {
      return createArcSplineImpl(val1, mintime, maxtime);
   }

   private static final ComponentAnimations createArcSplineImpl(AnimationVector val1, float mintime, float maxtime) {
      return val1 != null ? new ComponentAnimations() {
         private final ComponentAnimation[] segments;

         {
            int count = val1.getSize();
            ComponentAnimation[] segments = new ComponentAnimation[count];

            for(int index = 0; index < count; ++index) {
               ComponentAnimation segment = new ComponentAnimation(mintime, maxtime, val1.get(index));
               segments[index] = segment;
            }

            this.segments = segments;
         }

         @Override
         public ComponentAnimation get(int index) {
            return this.segments[index];
         }
      } : new ComponentAnimations() {
         private final ComponentAnimation segment;

         {
            // Every get call in this branch returns this same instance, whatever the index.
            ComponentAnimation shared = new ComponentAnimation(mintime, maxtime, 0.0F, 4, null);
            this.segment = shared;
         }

         @Override
         public ComponentAnimation get(int index) {
            return this.segment;
         }
      };
   }

   static {
      int[] ints = new int[0];
      emptyInts = ints;
      float[] floats = new float[0];
      emptyFloats = floats;
      // Two zero time points, mode 0 and two zero points give one straight segment (arc 3), and dx
      // and dy are below 0.001 as well.
      defaultArcSpline = new ArcSpline(new int[2], new float[2], new float[][]{new float[2], new float[2]});
   }
}
