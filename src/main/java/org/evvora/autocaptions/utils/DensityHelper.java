/*
 * Reads the display density once, at construction, and uses it to convert dp values to pixels.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

/**
 * Converts dp to pixels with the display density of a context.
 */
public class DensityHelper {
    private final float density;

    public DensityHelper(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 5 dp at density 2.625 is 13.125, which gives 13.
        return Math.round(dp * density);
    }

    public float dpToPxFloat(float dp) {
        return dp * density;
    }
}
