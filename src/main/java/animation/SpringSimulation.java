/*
 * Closed-form damped spring: advance computes position and velocity after a given play time from a
 * starting position and velocity. The field angularFrequency serves as the rest position that
 * displacement is measured from. stiffnessSq stores the square root of the stiffness, which is the
 * natural frequency, and getStiffness squares it back. The defaults are stiffness 50 and damping
 * ratio 1.
 */
package animation;

public final class SpringSimulation {
   private float angularFrequency;
   private double stiffnessSq;
   private float dampingRatio;

   public SpringSimulation(float angularFrequency) {
      this.angularFrequency = angularFrequency;
      this.stiffnessSq = Math.sqrt(50.0);
      this.dampingRatio = 1.0F;
   }

   public final float getDampingRatio() {
      return this.dampingRatio;
   }

   public final float getStiffness() {
      double naturalFreq = this.stiffnessSq;
      return (float)(naturalFreq * naturalFreq);
   }

   public final void setDampingRatio(float dampingRatio) {
      if (dampingRatio < 0.0F) {
         Preconditions.throwIllegalArgument("Damping ratio must be non-negative");
      }

      this.dampingRatio = dampingRatio;
   }

   public final void setTargetValue(float targetValue) {
      this.angularFrequency = targetValue;
   }

   public final void setStiffness(float stiffness) {
      if (stiffness <= 0.0F) {
         Preconditions.throwIllegalArgument("Spring stiffness constant must be positive.");
      }

      this.stiffnessSq = Math.sqrt((double)stiffness);
   }

   // Returns the new position (high 32 bits) and velocity (low 32 bits) packed as float bits
   public final long advance(float initialValue, float initialVelocity, long playTimeNanos) {
      // dr is the displacement from rest and t is the play time in seconds.
      float dr = initialValue - this.angularFrequency;
      double t = (double)playTimeNanos / (double)1000000000;
      float dampingRatio = this.dampingRatio;
      double dampingRatioSquared = (double)dampingRatio * (double)dampingRatio;
      double naturalFreq = this.stiffnessSq;
      double dampingFactor = -dampingRatio * naturalFreq;
      double dv;
      double newPos;
      if (dampingRatio > 1.0F) {
         double alpha = naturalFreq * Math.sqrt(dampingRatioSquared - (double)1);
         // Overdamped case: the two real roots are -ζω ± ω√(ζ²-1). C1 and C2 are solved so that C1
         // + C2 equals dr and the starting slope equals initialVelocity.
         double omega = dampingFactor + alpha;
         double omegaNeg = dampingFactor - alpha;
         double C2 = ((double)dr * omegaNeg - (double)initialVelocity) / (omegaNeg - omega);
         double C1 = (double)dr - C2;
         newPos = C1 * Math.exp(omegaNeg * t) + C2 * Math.exp(omega * t);
         dv = C1 * omegaNeg * Math.exp(omegaNeg * t) + C2 * omega * Math.exp(omega * t);
      } else if (dampingRatio == 1.0F) {
         double displacement = (double)dr;
         // Critically damped: x(t) = (dr + (v0 + ω·dr)·t)·e^(-ωt). With the default ω = √50 ≈
         // 7.07, dr = 1 and v0 = 0, t = 0 gives position target + 1 and velocity -7.07 + 7.07 = 0.
         double C1 = (double)initialVelocity + naturalFreq * displacement;
         double exponent = -naturalFreq * t;
         double C2 = displacement + t * C1;
         newPos = C2 * Math.exp(exponent);
         dv = C2 * Math.exp(exponent) * -this.stiffnessSq + C1 * Math.exp(exponent);
      } else {
         // Underdamped case, including ratio 0, where dampingFactor is 0 and the spring oscillates
         // at frequency beta without decay.
         double beta = naturalFreq * Math.sqrt((double)1 - dampingRatioSquared);
         double C1 = (double)1 / beta * (-dampingFactor * (double)dr + (double)initialVelocity);
         double C2 = (double)dr;
         double angle = beta * t;
         double decay = t * dampingFactor;
         newPos = Math.exp(decay) * (Math.cos(angle) * C2 + Math.sin(angle) * C1);
         dv = dampingFactor * newPos + Math.exp(decay) * (-beta * C2 * Math.sin(angle) + beta * C1 * Math.cos(angle));
      }

      // The displacement is shifted back by the rest position before packing.
      long finalPosition = (long)Float.floatToRawIntBits((float)(newPos + (double)this.angularFrequency)) << 32;
      long finalVelocity = (long)Float.floatToRawIntBits((float)dv) & 4294967295L;
      return DurationKt.asNanos(finalPosition | finalVelocity);
   }
}
