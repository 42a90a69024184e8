/*
 * Immutable value holding how the active word is highlighted: a type, a text style and two
 * colours, all as raw ints.
 */
package org.evvora.autocaptions.utils;

/**
 * How the word being spoken is marked: type 1 restyles its text, type 2 puts it on a rounded box.
 * Type 0 marks nothing.
 */
public class ActiveWordStyle {
    private final int highlightType;
    private final int textStyle;
    private final int textColor;
    private final int backgroundColor;

    /**
     * The values are stored as given, with no range check.
     */
    public ActiveWordStyle(int highlightType, int textStyle, int textColor, int backgroundColor) {
        this.highlightType = highlightType;
        this.textStyle = textStyle;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * All four values are 0, and type 0 makes isEnabled false.
     */
    public static ActiveWordStyle none() {
        return new ActiveWordStyle(0, 0, 0, 0);
    }

    public boolean isEnabled() {
        // Any nonzero type counts as enabled, not only 1 and 2.
        return highlightType != 0;
    }

    public int getHighlightType() {
        return highlightType;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
