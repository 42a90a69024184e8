/*
 * Builds a ColorStyle from a caption colour and a highlight code, using TextHighlightOptions'
 * grouping to tell box highlights from the others. Also picks the colour of a single word.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Color;

/**
 * Colours of a caption for its highlight code, and the colour of one of its words.
 */
public final class HighlightColors {
    private HighlightColors() {
    }

    /**
     * Box highlights (101, 102, 1001 to 1004) draw the box in the caption colour and the text in
     * white, or in black on a white box. Other codes draw the text in the caption colour.
     */
    public static ColorStyle resolve(int textColor, int highlight) {
        int group = TextHighlightOptions.getHighlightGroup(highlight);
        // A code counts as a box style only when it differs from its own group and that group is
        // the simple or the insta group, so a group code itself draws no box.
        boolean box = highlight != group && (group == TextHighlightOptions.TEXT_HIGHLIGHT_SIMPLE
                || group == TextHighlightOptions.TEXT_HIGHLIGHT_INSTA);
        // Only exact opaque white switches the text to black; near-white caption colours still get
        // white text.
        int overBox = textColor != Color.WHITE ? Color.WHITE : Color.BLACK;
        // The caption, box and glow colours are all the caption colour; only the text colour
        // varies.
        return new ColorStyle(textColor, box ? overBox : textColor, textColor, textColor);
    }

    /**
     * A word carries its own colour; a missing word gives the caption colour.
     */
    public static int wordColor(Record record, Record word) {
        return word != null ? word.getTextColor() : record.getTextColor();
    }
}
