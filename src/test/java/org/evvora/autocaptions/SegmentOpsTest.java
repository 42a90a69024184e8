/*
 * Checks SegmentOps editing on three two-word lines spanning 0–1, 2–3 and 4–5 seconds, with each
 * word half a second long. The host object joins SegmentOps to the record helpers, for the
 * operations that create, copy or re-time words. Each result is checked through the joined texts,
 * the changed times and the returned selection. setUp rebuilds the lines before every test,
 * because the operations change the list in place.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordFactory;
import org.evvora.autocaptions.utils.SubtitleRecordUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentOpsTest {
    // The result screen joins SegmentOps to the record helpers this way.
    private final SegmentOps.SegmentHost host = new SegmentOps.SegmentHost() {
        public void prepareRecord(Record record) { SubtitleRecordUtils.normalizeRecord(record); }
        public Record copyRecord(Record record) { return RecordFactory.copyRecord(record); }
        public Record createToken(Record origin, String text, double start, double end) {
            return SubtitleRecordUtils.newWordRecord(origin, text, start, end);
        }
        public void setTokens(Record record, List children, double start, double end) {
            SubtitleRecordUtils.setWordsAndTimes(record, children, start, end);
        }
        public ArrayList copyRecords(List records) { return RecordFactory.copyList(records); }
        public ArrayList copyTokens(List records) { return RecordFactory.copyList(records); }
    };

    private ArrayList<Record> lines;

    /**
     * The line's text is its two words joined by a space. The first word covers the first half
     * second and the second word covers the rest.
     */
    private static Record line(String first, String second, double start) {
        Record line = new Record(first + " " + second, start, start + 1.0);
        line.getWords().add(new Record(first, start, start + 0.5));
        line.getWords().add(new Record(second, start + 0.5, start + 1.0));
        return line;
    }

    @Before
    public void setUp() {
        lines = new ArrayList<>();
        lines.add(line("one", "two", 0.0));
        lines.add(line("three", "four", 2.0));
        lines.add(line("five", "six", 4.0));
    }

    @Test
    public void removeDropsTheLineButEmptiesTheLastOne() {
        // Deleting "three four" leaves "five six" at index 1, which becomes the selection.
        assertEquals(1, SegmentOps.deleteLine(lines, 1).getSelectedIndex());
        assertEquals("one two|five six", texts());
        SegmentOps.deleteLine(lines, 0);
        // The last line left is emptied of its text and not removed, so the list never becomes
        // empty.
        SegmentOps.deleteLine(lines, 0);
        assertEquals(1, lines.size());
        assertEquals("", lines.get(0).getText());
        // An index past the end gives null.
        assertNull(SegmentOps.deleteLine(lines, 3));
    }

    @Test
    public void insertedLineFillsTheGapOrTwoSecondsAfterTheLast() {
        assertEquals(0.5, SegmentOps.availableGap(lines, 1, 0L), 1e-9);
        // The new line sits at index 1 and spans 1.5 to 2.0, ending where "three four" starts. It
        // holds a single word with its own text.
        SegmentOps.insertLine(lines, 1, 10000L, "new", host);
        assertEquals("one two|new|three four|five six", texts());
        assertEquals(1.5, lines.get(1).getStart(), 1e-9);
        assertEquals(2.0, lines.get(1).getEnd(), 1e-9);
        assertEquals("new", lines.get(1).getWords().get(0).getText());
        // Appended after the last line, which ends at 5.0, the new line spans 5.0 to 6.0; 6000 is
        // the third argument.
        SegmentOps.insertLine(lines, 4, 6000L, "end", host);
        assertEquals(5.0, lines.get(4).getStart(), 1e-9);
        assertEquals(6.0, lines.get(4).getEnd(), 1e-9);
    }

    @Test
    public void mergeJoinsWordsAndSpans() {
        assertEquals(0, SegmentOps.mergeWithNext(lines, 0, host).getSelectedIndex());
        assertEquals("one two three four|five six", texts());
        assertEquals(0.0, lines.get(0).getStart(), 1e-9);
        assertEquals(3.0, lines.get(0).getEnd(), 1e-9);
        // Merging back from index 1 leaves one line, selected at 0.
        assertEquals(0, SegmentOps.mergeWithPrevious(lines, 1, host).getSelectedIndex());
        assertEquals(1, lines.size());
        // With no next line, the merge gives null.
        assertNull(SegmentOps.mergeWithNext(lines, 0, host));
    }

    @Test
    public void edgeWordsMoveWithTheirTimes() {
        SegmentOps.moveFirstWordToPrevious(lines, 1, host);
        assertEquals("one two three|four|five six", texts());
        assertEquals(2.5, lines.get(0).getEnd(), 1e-9);
        assertEquals(2.5, lines.get(1).getStart(), 1e-9);
        SegmentOps.moveLastWordToNext(lines, 1, host);
        assertEquals("one two three|four five six", texts());
        assertEquals(2.5, lines.get(1).getStart(), 1e-9);
    }

    private String texts() {
        StringBuilder joined = new StringBuilder();
        for (Record line : lines) {
            // Lines are joined with "|", so each assertion reads as the whole list in order.
            joined.append(joined.length() > 0 ? "|" : "").append(line.getText());
        }
        return joined.toString();
    }
}
