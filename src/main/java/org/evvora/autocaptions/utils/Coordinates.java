/*
 * Rounds caption coordinates to whole pixels and sets the anti-aliasing, subpixel and linear-text
 * flags on paints. The snap and paint methods each have aliases that share one implementation.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Paint;

/**
 * Pixel snapping and the paint flags every caption paint uses.
 */
public final class Coordinates {
    private Coordinates() {
    }

    public static float snap(float value) {
        // Math.round of a float gives an int, which is widened back to float: 10.5 gives 11 and
        // -10.5 gives -10.
        return Math.round(value);
    }

    public static float snapToPixel(float value) {
        return snap(value);
    }

    public static void preparePaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setLinearText(true);
    }

    public static void applyPaintDefaults(Paint paint) {
        preparePaint(paint);
    }

    public static void configurePaint(Paint paint) {
        preparePaint(paint);
    }
}
