/*
 * Finds the caption record that covers a playback position and, inside it, the sub-record covering
 * the same position, returning both as a Match. The list methods share one linear scan that can
 * skip one index, while matchRecord tests a single given record. Start and end values are
 * multiplied by 1000 and truncated to long before comparison, and coverage includes the start but
 * excludes the end.
 */
package org.evvora.autocaptions;

import java.util.List;

import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordHelper;

/** Matches caption records, and the sub-record inside them, to a playback position. */
final class CaptionLookup {
    /**
     * Holds the covering record and its covering sub-record; the child may be null even when the
     * primary is set, and empty() is returned when nothing covers the position.
     */
    static final class Match {
        private final Record primary;
        private final Record child;

        private Match(Record primary, Record child) {
            this.primary = primary;
            this.child = child;
        }

        static Match empty() {
            return new Match(null, null);
        }

        static Match of(Record primary, Record child) {
            return new Match(primary, child);
        }

        Record getPrimary() {
            return primary;
        }

        Record getChild() {
            return child;
        }

        boolean hasPrimary() {
            return primary != null;
        }
    }

    Match match(List<Record> records, long currentPosition) {
        // An ignored index of -1 never equals a list index, so every entry is considered.
        return findActive(records, currentPosition, -1);
    }

    Match matchExcluding(List<Record> records, long currentPosition, int ignoredIndex) {
        return findActive(records, currentPosition, ignoredIndex);
    }

    Match matchRecord(Record record, long currentPosition) {
        if (record == null || !covers(record, currentPosition)) {
            return Match.empty();
        }
        return Match.of(record, findChild(record, currentPosition));
    }

    private Match findActive(List<Record> records, long currentPosition, int ignoredIndex) {
        if (records == null || records.isEmpty()) {
            return Match.empty();
        }
        // The first covering entry wins: if records overlap, a later one that also covers the
        // position is never returned.
        for (int i = 0; i < records.size(); i++) {
            if (i == ignoredIndex) {
                continue;
            }
            Record record = records.get(i);
            if (record == null || !covers(record, currentPosition)) {
                continue;
            }
            return Match.of(record, findChild(record, currentPosition));
        }
        return Match.empty();
    }

    private boolean covers(Record record, long currentPosition) {
        long startMs = (long) (record.getStart() * 1000.0);
        long endMs = (long) (record.getEnd() * 1000.0);
        // Example: start 1.5 and end 3.0 give 1500 and 3000; position 1500 is covered but 3000 is
        // not, so back-to-back records never both match.
        return startMs <= currentPosition && endMs > currentPosition;
    }

    private Record findChild(Record parent, long currentPosition) {
        // A parent without sub-records still yields a match, with a null child, rather than an
        // empty match.
        if (!RecordHelper.hasSubRecords(parent) || parent.getSubRecords() == null) {
            return null;
        }
        for (Record child : (List<Record>) parent.getSubRecords()) {
            if (child == null) {
                continue;
            }
            long childStart = (long) (child.getStart() * 1000.0);
            long childEnd = (long) (child.getEnd() * 1000.0);
            // Uses the same truncation and half-open rule as covers; gaps between sub-records
            // leave the child null.
            if (childStart <= currentPosition && childEnd > currentPosition) {
                return child;
            }
        }
        return null;
    }
}
