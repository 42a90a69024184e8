/*
 * Builds StrokeStyle values, either sized from frame dimensions or copied from a Record.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Color;

public abstract class StyleFactory {
    public static StrokeStyle forSize(int width, int height) {
        // The base width is 4 in portrait and 3 otherwise, multiplied by the MathUtils scale
        // factor and never below 1.
        float width1 = (MathUtils.isPortrait(width,
                height) ? 4.0F : 3.0F) * MathUtils.scaleFactor(width, height);
        return new StrokeStyle(Color.BLACK, Math.max(1f, width1));
    }
    
    public static StrokeStyle fromRecord(Record record) {
        if (record == null) return StrokeStyle.defaultStyle();
        return new StrokeStyle(record.getStrokeColor(), record.getStrokeWidth());
    }
}
