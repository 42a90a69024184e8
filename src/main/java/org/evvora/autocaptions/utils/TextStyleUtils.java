/*
 * Changes a caption record's colour and emphasis in place.
 */
package org.evvora.autocaptions.utils;

/**
 * Whole-text style changes of a caption record.
 */
public final class TextStyleUtils {
    private TextStyleUtils() {
    }

    /** Words in the old text colour follow the new one; words given their own colour keep it. */
    public static void setTextColor(Record record, int color) {
        // Read before any change. With an old white, a white word and a red word, setting yellow
        // turns only the white word yellow.
        int oldColor = record.getTextColor();
        if (record.getWords() != null) {
            for (Record word : record.getWords()) {
                if (word != null && word.getTextColor() == oldColor) {
                    word.setTextColor(color);
                }
            }
        }
        record.setTextColor(color);
    }

    public static void reapplyTextStyle(Record record, int textStyle) {
        // Sets only the record's emphasis; its words are left as they are.
        record.setTextEmphasis(textStyle);
    }
}
