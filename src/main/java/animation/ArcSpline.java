/*
 * Builds a spline of elliptical-arc or straight segments between consecutive time points. The
 * constructor picks an arc mode for each interval and creates one ArcSegment for each coordinate
 * pair of the values at that interval's ends. Each segment precomputes its direction, its length
 * and a table that maps arc-length fraction to angle fraction.
 */
package animation;

public final class ArcSpline {
	private final boolean continuous;
	private final ArcSpline.ArcSegment[][] segments;

	public ArcSpline(int[] modes, float[] timePoints, float[][] values) {
		this.continuous = true;
		ArcSpline.ArcSegment[][] tmp_segments = new ArcSpline.ArcSegment[timePoints.length - 1][];
		int last_arc = 1;
		int arc = 1;

		int i;
		for(i = 0; i < tmp_segments.length; ++i) {
			// Mode 0 gives straight arc 3, modes 1 and 2 fix the direction, mode 3 alternates
			// against the last of those two, and modes 4 and 5 choose by the sign of dy. Example:
			// modes 3, 3, 0, 3 give arcs 2, 1, 3, 2, because mode 0 leaves last_arc unchanged.
			switch(modes[i]) {
				case 0:
					arc = 3;
					break;
				case 1:
					last_arc = 1;
					arc = 1;
					break;
				case 2:
					last_arc = 2;
					arc = 2;
					break;
				case 3:
					if (last_arc == 1) {
						arc = 2;
					} else {
						arc = 1;
					}

					last_arc = arc;
					break;
				case 4:
					arc = 4;
					break;
				case 5:
					arc = 5;
					break;
				default:
					// Unknown modes keep the previous segment's arc
					break;
			}

			final float[] pnt1 = values[i];
			final float[] pnt2 = values[i + 1];
			final float t1 = timePoints[i];
			final float t2 = timePoints[i + 1];
			// One segment per coordinate pair, so a 4-value point yields one segment over indices
			// 0 and 1 and another over indices 2 and 3.
			final int count = pnt1.length / 2 + pnt1.length % 2;
			ArcSpline.ArcSegment[] segmentList = new ArcSpline.ArcSegment[count];

			for(int j = 0; j < segmentList.length; ++j) {
				final int index = j * 2;
				ArcSpline.ArcSegment seg = new ArcSpline.ArcSegment(arc, t1, t2, pnt1[index], pnt1[index + 1], pnt2[index], pnt2[index + 1]);
				segmentList[j] = seg;
			}

			tmp_segments[i] = segmentList;
		}

		this.segments = tmp_segments;
	}

	public static final class ArcSegment {
		private final float minTime;
		private final float maxTime;
		private final float x1;
		private final float y1;
		private final float x2;
		private final float y2;
		private final float invDuration;
		private final float[] lengthTable;
		public final float startX;
		public final float startY;
		private final float sign;
		private float arcLength;
		private final float length;
		public final float deltaX;
		public final float deltaY;
		public final boolean isLinear;

		public ArcSegment(int mode, float minTime, float maxTime, float pnt1x, float pnt1y, float pnt2x, float pnt2y) {
			this.minTime = minTime;
			this.maxTime = maxTime;
			this.x1 = pnt1x;
			this.y1 = pnt1y;
			this.x2 = pnt2x;
			this.y2 = pnt2y;
			float dx = pnt2x - pnt1x;
			float dy = pnt2y - pnt1y;
			boolean flip;
			// flip holds for mode 1, for mode 4 with dy above zero and for mode 5 with dy below
			// zero; it sets sign to -1 and picks the other corner as the start.
			if (mode != 1 && ((mode != 4 || !(dy > 0.0F)) && (mode != 5 || !(dy < 0.0F)))) {
				flip = false;
			} else {
				flip = true;
			}

			this.sign = flip ? -1.0F : 1.0F;
			this.invDuration = 1.0F / (maxTime - minTime);
			this.lengthTable = new float[101];
			boolean isLinear = false;
			// Mode 3 and spans nearly horizontal or vertical (under 0.001) become straight
			// segments. For these, startX and startY hold dx and dy per unit time, and the deltas
			// are NaN.
			if (mode == 3 || Math.abs(dx) < 0.001F || Math.abs(dy) < 0.001F) {
				isLinear = true;
			}

			if (isLinear) {
				this.arcLength = (float) Math.hypot(dy, dx);
				this.length = this.arcLength * this.invDuration;
				this.startX = dx * this.invDuration;
				this.startY = dy * this.invDuration;
				this.deltaX = Float.NaN;
				this.deltaY = Float.NaN;
			} else {
				this.deltaX = dx * this.sign;
				this.deltaY = dy * -this.sign;
				this.startX = flip ? pnt2x : pnt1x;
				this.startY = flip ? pnt1y : pnt2y;
				this.buildLengthTable(pnt1x, pnt1y, pnt2x, pnt2y);
				this.length = this.arcLength * this.invDuration;
			}

			this.isLinear = isLinear;
		}

		public final void buildLengthTable(float pnt1x, float pnt1y, float pnt2x, float pnt2y) {
			float dx = pnt2x - pnt1x;
			float dy = pnt1y - pnt2y;
			// Samples a quarter ellipse with radii dx and dy at n equal angle steps, sums the
			// chord lengths into the cumulative table, and then normalises the table by the total.
			float[] lengths = ArcSplineBuffers.percentTable();
			int n = lengths.length - 1;
			float nf = (float)n;
			float sum = 0.0F;
			int step = 1;
			if (1 <= n) {
				float last_y = dy;
				float last_x = 0.0F;

				while(true) {
					float angle = (float)Math.toRadians(step * 90.0 / n);
					float x = (float)Math.sin((double)angle) * dx;
					float y = (float)Math.cos((double)angle) * dy;
					sum += (float)Math.hypot((double)(x - last_x), (double)(y - last_y));
					lengths[step] = sum;
					if (step == n) {
						break;
					}

					++step;
					last_x = x;
					last_y = y;
				}
			}

			this.arcLength = sum;
			step = 1;
			if (1 <= n) {
				while(true) {
					lengths[step] /= sum;
					if (step == n) {
						break;
					}

					++step;
				}
			}

			int size = this.lengthTable.length;

			for(int i = 0; i < size; ++i) {
				float t = (float)i / 100.0F;
				// A negative result is read as minus the insertion point minus one. If t lies
				// halfway between lengths[3] and lengths[4], the entry becomes 3.5 / n, the angle
				// fraction at that arc-length fraction.
				int index = collections.ArraySearch.binarySearch(lengths, t, 0, 0, 6, null);
				if (index >= 0) {
					this.lengthTable[i] = (float)index / nf;
				} else if (index == -1) {
					this.lengthTable[i] = 0.0F;
				} else {
					int p = -index;
					float a = lengths[p - 2];
					float b = lengths[p - 1];
					float p_exact = (float)(p - 2) + (t - a) / (b - a);
					this.lengthTable[i] = p_exact / nf;
				}
			}

		}
	}
}
