/*
 * Maps the text-box code stored in a record to a style with its toolbar icon, and steps through
 * the styles in declaration order.
 */
package org.evvora.autocaptions.utils;

import org.evvora.autocaptions.R;

/**
 * The record's text box: none, or the active word on a rounded box in the box colour.
 */
public enum BoxStyle {
    NONE(0, R.drawable.text_box_off),
    WORD(1, R.drawable.text_box_on);

    private final int code;
    private final int iconRes;

    BoxStyle(int code, int iconRes) {
        this.code = code;
        this.iconRes = iconRes;
    }

    /** Unknown codes read as NONE. */
    public static BoxStyle fromRecord(Record record) {
        // Linear search over the constants' codes, so a record code of 1 gives WORD and a code of
        // 0 gives NONE.
        for (BoxStyle style : values()) {
            if (style.code == record.getTextBox()) {
                return style;
            }
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }

    public int getIconResId() {
        return iconRes;
    }

    public BoxStyle next() {
        // Wraps around: WORD.next() is (1 + 1) % 2 = 0, which is NONE, so repeated calls alternate
        // between the two styles.
        return values()[(ordinal() + 1) % values().length];
    }
}
