/*
 * Immutable holder of the four colours that HighlightColors.resolve works out for one highlight.
 */
package org.evvora.autocaptions.utils;

/**
 * Colours of one highlight: the caption colour, the text colour drawn over a box, the box colour
 * and the glow colour.
 */
public class ColorStyle {
    private final int color;
    /**
     * Differs from color only for box highlights, where it is white or black so the text contrasts
     * with the box.
     */
    private final int textColor;
    /**
     * Box fill colour; resolve sets it to the caption colour for every highlight code, as it also
     * does for the glow.
     */
    private final int backgroundColor;
    private final int shadowColor;

    public ColorStyle(int color, int textColor, int backgroundColor, int shadowColor) {
        this.color = color;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.shadowColor = shadowColor;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }
}
