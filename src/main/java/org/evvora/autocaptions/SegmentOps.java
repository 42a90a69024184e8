/*
 * Static edit operations on a list of caption records: delete, insert, merge with a neighbour, and
 * move a single word across a boundary. All of them change the passed list in place. Record copies
 * and word-token handling go through a SegmentHost. Each edit returns an EditResult holding the
 * index to select, flags for the UI, and the indices whose contents changed. An edit that is not
 * allowed returns null and leaves the list unchanged. Snapshot and restore store and rebuild a
 * copy of the list with its selected preset, using the host's copy methods.
 */
package org.evvora.autocaptions;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pair;

import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordChecks;

abstract class SegmentOps {
    /**
     * Every result these operations return has shouldSeek true. Only insertLine sets
     * shouldOpenEditor, and only the two word-move operations set keepsPopup.
     */
    static final class EditResult {
        EditResult(int index, boolean selectable, boolean inserted, boolean split, ArrayList affected) {
            this.index = index;
            this.selectable = selectable;
            this.inserted = inserted;
            this.split = split;
            this.affected = affected;
        }

        private final int index;
        private final boolean selectable;
        private final boolean inserted;
        private final boolean split;
        private final ArrayList affected;

        int getSelectedIndex() {
            return this.index;
        }

        boolean shouldSeek() {
            return this.selectable;
        }

        boolean shouldOpenEditor() {
            return this.inserted;
        }

        boolean keepsPopup() {
            return this.split;
        }

        ArrayList getChangedIndices() {
            return this.affected;
        }
    }

    static final class Snapshot {
        /**
         * empty() returns this one shared instance on every call.
         */
        private static final Snapshot EMPTY = new Snapshot(new ArrayList(), null);
        private final ArrayList lines;
        private final RecordChecks.Preset selection;

        private Snapshot(ArrayList lines, RecordChecks.Preset selection) {
            this.lines = lines;
            this.selection = selection;
        }

        static Snapshot empty() {
            return EMPTY;
        }

        ArrayList getLines() {
            return this.lines;
        }

        RecordChecks.Preset getPreset() {
            return this.selection;
        }

        boolean isEmpty() {
            return this.lines.isEmpty();
        }
    }

    interface SegmentHost {
        void prepareRecord(Record record);

        Record copyRecord(Record record);

        Record createToken(Record origin, String text, double start, double end);

        void setTokens(Record record, List children, double start, double end);

        ArrayList copyRecords(List records);

        ArrayList copyTokens(List records);
    }

    /**
     * Builds the index list, leaving out negative values and repeats and keeping the first-seen
     * order. For example, (2, -1, 2, 3) gives [2, 3].
     */
    private static ArrayList<Integer> indicesOf(int... values) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int value : values) {
            if (value >= 0 && !result.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }

    private static Record cloneWithTiming(List lines, Record origin, int index, long audioDurationMs, String text, SegmentHost host) {
        // Starts from a copy of the origin line, then overwrites its timing, text and words. The
        // new line ends up with one token holding the whole text across the computed span.
        Record clone = new Record(origin, origin.getStart());
        Pair<Double, Double> timing = computeTiming(lines, index, audioDurationMs);
        clone.setStart(timing.first);
        clone.setEnd(timing.second);
        clone.setText(text);
        ArrayList<Record> children = new ArrayList<>();
        children.add(host.createToken(clone, text, timing.first, timing.second));
        clone.setWords(children);
        return clone;
    }

    static Snapshot snapshot(List records, RecordChecks.Preset selectedCheck, SegmentHost host) {
        return new Snapshot(host.copyRecords(records), selectedCheck);
    }

    static EditResult deleteLine(ArrayList lines, int index) {
        if (index < 0 || index >= lines.size()) {
            return null;
        }
        // The last remaining line is emptied rather than removed, so the list never becomes empty
        // through deletion.
        if (lines.size() == 1) {
            Record only = (Record) lines.get(0);
            only.setText("");
            only.setWords(new ArrayList());
            return new EditResult(0, true, false, false, indicesOf(0));
        }
        lines.remove(index);
        // Selection stays on the same index, or moves to the new last line. For example, deleting
        // index 2 of 3 lines selects 1.
        return new EditResult(Math.min(index, lines.size() - 1), true, false, false, new ArrayList<>());
    }

    // Time span for a new line at the index: between its neighbours, or up to two seconds after the last line.
    private static Pair<Double, Double> computeTiming(List lines, int index, long audioDurationMs) {
            // With no lines the index is ignored, and the span runs from 0 to the audio length in
            // seconds, but at least 2.
            if (lines.isEmpty()) {
                double fallbackEnd = Math.max(2.0, audioDurationMs / 1000.0);
                return Pair.create(0.0, fallbackEnd);
            }
            double start;
            // Worked examples: if the first line starts at 4.0, index 0 gives 2.0 to 4.0. If the
            // previous line ends at 3.0 and the next starts at 5.0, the span is 4.0 to 5.0.
            if (index == 0) {
                start = ((Record) lines.get(0)).getStart() / 2.0;
            } else if (index >= lines.size()) {
                start = ((Record) lines.get(index - 1)).getEnd();
            } else {
                start = (((Record) lines.get(index - 1)).getEnd() + ((Record) lines.get(index)).getStart()) / 2.0;
            }
        double end;
        if (index == lines.size()) {
            // Appending after a line ending at 10.0 with 11000 ms of audio gives 10.0 to min(12.0,
            // 11.0), which is 11.0. If the audio is shorter than the start, the end clamps to the
            // start.
            double defaultEnd = audioDurationMs > 0L ? audioDurationMs / 1000.0 : start + 2.0;
            end = Math.max(start, Math.min(start + 2.0, defaultEnd));
        } else {
            end = ((Record) lines.get(index)).getStart();
        }
        // If the neighbours overlap, start drops to end, so the span has zero length instead of a
        // negative one.
        if (end < start) {
            start = end;
        }
        return Pair.create(start, end);
    }

    static double availableGap(List lines, int index, long audioDurationMs) {
        Pair<Double, Double> timing = computeTiming(lines, index, audioDurationMs);
        // The length of the free span in seconds, never below 0.
        return Math.max(0.0, timing.second - timing.first);
    }

    static EditResult insertLine(ArrayList lines, int index, long audioDurationMs, String text, SegmentHost host) {
        // insertLine needs an existing line to copy, so an empty list yields null.
        if (lines.isEmpty()) {
            return null;
        }
        // The index is clamped to the list bounds. For example, index 7 on 3 lines appends at 3.
        int targetIndex = Math.max(0, Math.min(index, lines.size()));
        // The new line copies its template from the line that it will sit in front of, or from the
        // last line when appending.
        int originIndex = targetIndex == lines.size() ? targetIndex - 1 : targetIndex;
        originIndex = Math.max(0, Math.min(originIndex, lines.size() - 1));
        Record inserted = cloneWithTiming(lines, (Record) lines.get(originIndex), targetIndex, audioDurationMs, text, host);
        lines.add(targetIndex, inserted);
        return new EditResult(targetIndex, true, true, false, indicesOf(targetIndex));
    }

    static EditResult mergeWithNext(ArrayList lines, int index, SegmentHost host) {
        // The line must have a next line. The last index and negative indices return null.
        if (index < 0 || index >= lines.size() - 1) {
            return null;
        }
        Record current = (Record) lines.get(index);
        Record next = (Record) lines.get(index + 1);
        // Both records are prepared before their words are read and copied.
        host.prepareRecord(current);
        host.prepareRecord(next);
        ArrayList children = host.copyTokens(current.getWords());
        children.addAll(host.copyTokens(next.getWords()));
        // The merged line covers the earliest start and the latest end of the two. The next line
        // is removed only after the first one has been updated.
        host.setTokens(current, children, Math.min(current.getStart(), next.getStart()), Math.max(current.getEnd(), next.getEnd()));
        lines.remove(index + 1);
        return new EditResult(index, true, false, false, indicesOf(index));
    }

    static EditResult mergeWithPrevious(ArrayList lines, int index, SegmentHost host) {
        // Index 0 has no previous line, so it returns null.
        if (index <= 0 || index >= lines.size()) {
            return null;
        }
        Record previous = (Record) lines.get(index - 1);
        Record current = (Record) lines.get(index);
        host.prepareRecord(previous);
        host.prepareRecord(current);
        ArrayList children = host.copyTokens(previous.getWords());
        children.addAll(host.copyTokens(current.getWords()));
        host.setTokens(previous, children, Math.min(previous.getStart(), current.getStart()), Math.max(previous.getEnd(), current.getEnd()));
        lines.remove(index);
        return new EditResult(index - 1, true, false, false, indicesOf(index - 1));
    }

    static EditResult moveFirstWordToPrevious(ArrayList lines, int index, SegmentHost host) {
        if (index <= 0 || index >= lines.size()) {
            return null;
        }
        Record current = (Record) lines.get(index);
        Record previous = (Record) lines.get(index - 1);
        host.prepareRecord(current);
        host.prepareRecord(previous);
        List children = current.getWords();
        // A line without children has none to give up; prepareRecord has already run on both lines at
        // this point.
        if (children == null || children.isEmpty()) {
            return null;
        }
        // The previous line gains the moved word at its end, and its end time stretches to that
        // word's end.
        ArrayList previousChildren = host.copyTokens(previous.getWords());
        previousChildren.add(host.copyRecord((Record) children.get(0)));
        host.setTokens(previous, previousChildren, previous.getStart(), ((Record) children.get(0)).getEnd());
        ArrayList currentChildren = new ArrayList();
        for (int i = 1; i < children.size(); i++) {
            currentChildren.add(host.copyRecord((Record) children.get(i)));
        }
        // If the moved word was the line's only one, the line is removed and selection goes to the
        // previous line.
        if (currentChildren.isEmpty()) {
            lines.remove(index);
            return new EditResult(index - 1, true, false, true, indicesOf(index - 1));
        }
        // The shortened line now starts where its new first word starts.
        host.setTokens(current, currentChildren, ((Record) currentChildren.get(0)).getStart(), current.getEnd());
        return new EditResult(index, true, false, true, indicesOf(index - 1, index));
    }

    static EditResult moveLastWordToNext(ArrayList lines, int index, SegmentHost host) {
        if (index < 0 || index >= lines.size() - 1) {
            return null;
        }
        Record current = (Record) lines.get(index);
        Record next = (Record) lines.get(index + 1);
        host.prepareRecord(current);
        host.prepareRecord(next);
        List children = current.getWords();
        // A line without words has nothing to move, so this returns null. Both lines have already
        // been prepared at this point.
        if (children == null || children.isEmpty()) {
            return null;
        }
        Record moved = host.copyRecord((Record) children.get(children.size() - 1));
        ArrayList nextChildren = new ArrayList();
        nextChildren.add(moved);
        nextChildren.addAll(host.copyTokens(next.getWords()));
        // The moved word goes first in the next line, which now starts where that word starts.
        host.setTokens(next, nextChildren, moved.getStart(), next.getEnd());
        ArrayList remaining = new ArrayList();
        for (int i = 0; i < children.size() - 1; i++) {
            remaining.add(host.copyRecord((Record) children.get(i)));
        }
        // If the current line is emptied it is removed. The next line then slides into this index,
        // which is why this index is reported as changed.
        if (remaining.isEmpty()) {
            lines.remove(index);
            return new EditResult(Math.max(0, index), true, false, true, indicesOf(index));
        }
        // The current line now ends where its remaining last word ends.
        host.setTokens(current, remaining, current.getStart(), ((Record) remaining.get(remaining.size() - 1)).getEnd());
        return new EditResult(index, true, false, true, indicesOf(index, index + 1));
    }

    static ArrayList restore(Snapshot state, SegmentHost host) {
        // The rebuilt list comes from host.copyRecords applied to the snapshot's stored lines.
        return host.copyRecords(state.getLines());
    }
}
