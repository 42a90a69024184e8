/*
 * Forwards caption line-count queries to RecordFormatter, which decides whether a record limits
 * its lines and how many lines it allows.
 */
package org.evvora.autocaptions.utils;

/**
 * Line count a caption asks for through its line breaks.
 */
public final class CaptionLines {
    private CaptionLines() {
    }

    public static boolean hasMaxLines(Record record) {
        return RecordFormatter.hasMaxLines(record);
    }

    public static int maxLines(Record record) {
        return RecordFormatter.maxLines(record);
    }
}
