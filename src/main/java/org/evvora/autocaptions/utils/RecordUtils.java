package org.evvora.autocaptions.utils;

/**
 * Text box settings of a caption record.
 */
public final class RecordUtils {
    private RecordUtils() {
    }

    /** A box code the editor does not know is turned off. */
    public static void initBoxState(Record record) {
        setBoxStyle(record, BoxStyle.fromRecord(record));
    }

    public static void setBoxStyle(Record record, BoxStyle style) {
        record.setTextBox(style.getCode());
    }

    public static void setBoxColor(Record record, int color) {
        record.setTextBoxColor(color);
    }
}
