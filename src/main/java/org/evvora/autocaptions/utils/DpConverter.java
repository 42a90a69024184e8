/*
 * Converts dp values to pixels with the display density read once at construction; toPixels rounds
 * up, so density 1.5 and 3 dp give 5.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

public class DpConverter {
    private float density = 1;

    public DpConverter (Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
    public int toPixels(float dp) {
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dp);
    }

    public float toPixelsFloat(float dp) {
        if (dp == 0) {
            return 0;
        }
        return density * dp;
    }
}
