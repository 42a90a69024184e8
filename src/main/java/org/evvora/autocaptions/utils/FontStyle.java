/*
 * Maps a record's text emphasis code and text-case flag to a set of styles, each carrying an icon
 * resource, and maps them back. fromRecord reads both values from a record, applyTo writes both
 * onto one, and next cycles through the constants in declaration order, wrapping from ALL_CAPS
 * back to NORMAL.
 */
package org.evvora.autocaptions.utils;

import org.evvora.autocaptions.R;

public enum FontStyle {
    NORMAL(0, 0, R.drawable.font),
    BOLD(1, 0, R.drawable.emphasis_bold),
    ITALIC(2, 0, R.drawable.emphasis_italic),
    BOLD_ITALIC(3, 0, R.drawable.emphasis_italic_bold),
    UNDERLINE(4, 0, R.drawable.emphasis_underline),
    STRIKEOUT(5, 0, R.drawable.emphasis_strikeout),
    /**
     * ALL_CAPS reuses style index 1 from BOLD, but fromCode skips it because its caps flag is 1,
     * so only the text-case check in fromRecord returns it.
     */
    ALL_CAPS(1, 1, R.drawable.emphasis_all_caps);

    private final int styleIndex;
    private final int capsFlag;
    private final int iconRes;

    FontStyle(int styleIndex, int capsFlag, int iconRes) {
        this.styleIndex = styleIndex;
        this.capsFlag = capsFlag;
        this.iconRes = iconRes;
    }

    public static FontStyle fromRecord(Record record) {
        if (record.getTextCase() == 1) {
            return ALL_CAPS;
        }
        return fromCode(record.getTextEmphasis());
    }

    public static FontStyle fromCode(int code) {
        for (FontStyle style : values()) {
            if (style.capsFlag == 0 && style.styleIndex == code) {
                return style;
            }
        }
        return NORMAL;
    }

    public void applyTo(Record record) {
        record.setTextEmphasis(styleIndex);
        record.setTextCase(capsFlag);
    }

    public int getIconResId() {
        return iconRes;
    }

    public FontStyle next() {
        FontStyle[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
