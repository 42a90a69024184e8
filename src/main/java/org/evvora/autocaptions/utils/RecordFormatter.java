package org.evvora.autocaptions.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text forms of a caption: words joined by single spaces, and the displayed form where a word
 * with a line break is followed by a new line.
 */
public final class RecordFormatter {
    private RecordFormatter() {
    }

    /** Character range [start, end) of one word in the displayed text. */
    public static final class Segment {
        private final int start;
        private final int end;

        Segment(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /** The displayed text with the range of each non-empty word in it. */
    public static final class Layout {
        private final CharSequence text;
        private final ArrayList<Segment> segments;

        Layout(CharSequence text, ArrayList<Segment> segments) {
            this.text = text;
            this.segments = segments;
        }

        public CharSequence getText() {
            return text;
        }

        public ArrayList<Segment> getSegments() {
            return segments;
        }
    }

    /**
     * Trims and collapses runs of white space to one space; null gives "".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", " ");
    }

    public static String clean(String text) {
        return normalize(text);
    }

    public static String join(List list) {
        StringBuilder text = new StringBuilder();
        if (list != null) {
            for (Object word : list) {
                String wordText = word == null ? "" : clean(((Record) word).getText());
                if (wordText.isEmpty()) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(wordText);
            }
        }
        return text.toString();
    }

    /**
     * Words go one space apart, or a new line after a word with a line break. A record without
     * words shows its normalized text.
     */
    public static Layout split(Record record) {
        StringBuilder text = new StringBuilder();
        ArrayList<Segment> segments = new ArrayList<>();
        List<Record> words = record == null ? null : record.getWords();
        if (words == null || words.isEmpty()) {
            return new Layout(record == null ? "" : normalize(record.getText()), segments);
        }
        boolean breakBefore = false;
        for (Record word : words) {
            String wordText = word == null ? "" : clean(word.getText());
            if (wordText.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(breakBefore ? '\n' : ' ');
            }
            segments.add(new Segment(text.length(), text.length() + wordText.length()));
            text.append(wordText);
            breakBefore = word.hasLineBreak();
        }
        return new Layout(text.toString(), segments);
    }

    public static CharSequence format(Record record) {
        return split(record).getText();
    }

    /**
     * True when a line break inside the caption sets its line count.
     */
    public static boolean hasMaxLines(Record record) {
        return maxLines(record) > 1;
    }

    public static int maxLines(Record record) {
        return format(record).toString().split("\n", -1).length;
    }
}
