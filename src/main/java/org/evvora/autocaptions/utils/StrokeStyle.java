/*
 * Immutable pair of outline colour and width; isEnabled tells a caller whether to draw the outline
 * at all.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Color;

/**
 * Outline colour and width in pixels; a width of 0 or less draws no outline.
 */
public class StrokeStyle {
    private final int color;
    private final float width;

    public StrokeStyle(int color, float width) {
        this.color = color;
        this.width = width;
    }

    /**
     * Black with width 0, so isEnabled is false until a style with a positive width replaces it.
     */
    public static StrokeStyle defaultStyle() {
        return new StrokeStyle(Color.BLACK, 0f);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isEnabled() {
        return width > 0f;
    }
}
