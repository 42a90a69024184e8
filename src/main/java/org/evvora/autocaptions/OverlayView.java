/*
 * Declares what a caption overlay must offer: visibility and active toggles, clearing,
 * highlighting changes within a frame, its highlight rectangle, and showing feedback or a record
 * with its sub-record.
 */
package org.evvora.autocaptions;

import android.graphics.RectF;

import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.EditTracker;

interface OverlayView {
    void setVisible(boolean visible);

    void setActive(boolean active);

    void clear();

    void highlightChanges(FrameSize bounds, FrameSize frameSize, int defaultSubtitleHeight);

    RectF getHighlightRect(float defaultSubtitleHeight);

    void showFeedback(Record record, EditTracker.EditKind editKind);

    void showRecords(Record record, Record subRecord);
}
