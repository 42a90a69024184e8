/*
 * Edits one caption record's start and end on a video timeline strip limited to the gap between
 * its neighbours. show builds a TimeRange window from the record list, loads the timeline and
 * places both handles at the record's times; each handle drag then updates the labels, drops any
 * preview and asks the callback to seek. startPreview captures the handle times, and
 * checkPreviewEnd, fed with playback positions, reports when playback passes the preview end.
 * applySelection and cancelPreview both clear state and hide the container before reporting
 * through TrimCallback. Handle progress in 0..1 maps linearly onto the window in milliseconds.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.Locale;

import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordFactory;
import org.evvora.autocaptions.utils.VideoTimelineView;

final class TrimController {
	private final Context context;
	private final ConstraintLayout container;
	private final VideoTimelineView timeline;
	private final TextView rangeLabel;
	private final TextView startLabel;
	private final TextView endLabel;
	private final MaterialButton cancelButton;
	private final MaterialButton previewButton;
	private final MaterialButton applyButton;
	private final TrimCallback callback;

	/**
	 * Null while no record is being edited; preview, apply, cancel, seek and label updates return
	 * early when it is null.
	 */
	private TimeRange selection;
	private long previewStart = 0L;
	private long previewEnd = 0L;
	/**
	 * Turns true only once a playback position falls inside the preview range, so positions at or
	 * past the end that arrive before playback reaches the range don't end the preview.
	 */
	private boolean previewActive = false;

	private final org.evvora.autocaptions.utils.VideoTimelineView.DragDelegate timelineListener = new org.evvora.autocaptions.utils.VideoTimelineView.DragDelegate() {
		@Override
		public void onDragStart() {
			// Starting a drag drops any running preview on the caller's side.
			callback.onPreviewReset();
		}

		@Override
		public void onDragEnd() {
		}

		@Override
		public void onRightChanged(float progress) {
			onSeek(progress);
		}

		@Override
		public void onLeftChanged(float progress) {
			onSeek(progress);
		}
	};

	TrimController(Context context,
			ConstraintLayout container,
			VideoTimelineView timeline,
			TextView rangeLabel,
			TextView startLabel,
			TextView endLabel,
			MaterialButton cancelButton,
			MaterialButton previewButton,
			MaterialButton applyButton,
			TrimCallback callback) {
		this.context = context;
		this.container = container;
		this.timeline = timeline;
		this.rangeLabel = rangeLabel;
		this.startLabel = startLabel;
		this.endLabel = endLabel;
		this.cancelButton = cancelButton;
		this.previewButton = previewButton;
		this.applyButton = applyButton;
		this.callback = callback;

		this.cancelButton.setOnClickListener(v -> cancelPreview());
		this.previewButton.setOnClickListener(v -> startPreview());
		this.applyButton.setOnClickListener(v -> applySelection());

		this.container.setVisibility(View.GONE);
	}

	void show(Uri uri, List records, int recordIndex, long previousBoundaryMs) {
		TimeRange selection = buildSelection(records, recordIndex, previousBoundaryMs);
		if (selection == null) {
			return;
		}

		// reset() nulls selection and hides the container, so the new range is assigned only after
		// it.
		reset();
		this.selection = selection;
		clearPreview();

		container.setVisibility(View.VISIBLE);

		timeline.setDelegate(timelineListener);
		timeline.ensureMinHeight();
		timeline.setVideoPath(uri);
		// Window and record times in ms are clamped into int range for the timeline.
		timeline.setRange(clampToInt(TimeRange.getWindowStart(selection)), clampToInt(TimeRange.getWindowEnd(selection)));
		timeline.setMinProgressDiff(minProgressFor(selection));
		timeline.setProgressFromPixels(clampToInt(TimeRange.getRecordStart(selection)), clampToInt(TimeRange.getRecordEnd(selection)));

		updateLabels(TimeRange.getRecordStart(selection), TimeRange.getRecordEnd(selection));
		// The player is reset and moved to the record start, so the video shows the frame under
		// the left handle.
		callback.onPreviewReset();
		callback.onSeekTo(TimeRange.getRecordStart(selection));
	}

	/**
	 * Loads the video and window into the timeline without showing the editor or moving the
	 * handles; the width hint waits one layout pass when the container still has width 0.
	 */
	void bindVideo(Uri uri, List records, int recordIndex, long previousBoundaryMs) {
		TimeRange selection = buildSelection(records, recordIndex, previousBoundaryMs);
		if (selection == null) {
			return;
		}

		timeline.ensureMinHeight();
		timeline.setVideoPath(uri);
		timeline.setRange(clampToInt(TimeRange.getWindowStart(selection)), clampToInt(TimeRange.getWindowEnd(selection)));
		int width = maxTrackWidth();
		if (width > 0) {
			timeline.setWidthHint(width);
		} else {
			container.post(() -> {
				int resolvedWidth = maxTrackWidth();
				if (resolvedWidth > 0) {
					timeline.setWidthHint(resolvedWidth);
				}
			});
		}
	}

	void startPreview() {
		if (selection == null) {
			return;
		}
		// Preview bounds come from the live handle positions, not the stored record times;
		// previewActive stays false until checkPreviewEnd sees playback inside them.
		previewStart = progressToTime(getLeftPosition());
		previewEnd = progressToTime(getRightPosition());
		previewActive = false;
		callback.onPreviewStarted(previewStart);
	}

	void cancelPreview() {
		if (selection == null) {
			return;
		}
		clear();
		callback.onCancelled();
	}

	boolean checkPreviewEnd(long positionMs) {
		// previewEnd of 0 means no preview is running. Returns true once, for the first position
		// at or past the end after playback entered the range; e.g. range 5150–7000: 4000 gives
		// false, 5200 arms it, 7010 gives true and clears.
		if (selection == null || previewEnd <= 0L) {
			return false;
		}
		if (!previewActive) {
			previewActive = positionMs >= previewStart && positionMs < previewEnd;
			return false;
		}
		if (positionMs >= previewEnd) {
			clearPreview();
			return true;
		}
		return false;
	}

	void clear() {
		reset();
	}

	void release() {
		// Unlike reset(), leaves the container visibility unchanged and frees the timeline through
		// releaseAll.
		selection = null;
		clearPreview();
		timeline.setDelegate(null);
		timeline.setMinProgressDiff(0f);
		timeline.releaseAll();
	}

	boolean hasSelection() {
		return selection != null;
	}

	TrimSelection currentSelection() {
		if (selection == null) {
			return null;
		}
		long start = progressToTime(getLeftPosition());
		long end = progressToTime(getRightPosition());
		// The handles may cross, so the pair is put back in order first.
		if (end < start) {
			long tmp = start;
			start = end;
			end = tmp;
		}
		return new TrimSelection(TimeRange.getIndex(selection), start, end);
	}

	private static final class TimeRange {
		private final int index;
		private final long windowStart;
		private final long windowEnd;
		private final long recordStart;
		private final long recordEnd;

		private TimeRange(int index, long windowStart, long windowEnd, long recordStart, long recordEnd) {
			this.index = index;
			this.windowStart = windowStart;
			this.windowEnd = windowEnd;
			this.recordStart = recordStart;
			this.recordEnd = recordEnd;
		}

		static long getRecordEnd(TimeRange range) {
			return range.recordEnd;
		}

		static long getRecordStart(TimeRange range) {
			return range.recordStart;
		}

		static long getWindowEnd(TimeRange range) {
			return range.windowEnd;
		}

		static long getWindowStart(TimeRange range) {
			return range.windowStart;
		}

		static int getIndex(TimeRange range) {
			return range.index;
		}
	}

	static final class TrimSelection {
		private final int index;
		private final long start;
		private final long end;

		private TrimSelection(int index, long start, long end) {
			this.index = index;
			this.start = start;
			this.end = end;
		}

		int getIndex() {
			return index;
		}

		Record applyTo(Record record) {
			// The timing is set on RecordFactory.copy's result rather than on the argument.
			Record updated = RecordFactory.copy(record);
			updated.setTiming(start, end);
			return updated;
		}

		boolean contains(long timeMs) {
			// Half-open range: the end time itself falls outside.
			return timeMs >= start && timeMs < end;
		}
	}

	interface TrimCallback {
		void onPreviewReset();

		void onPreviewStarted(long startMs);

		void onCancelled();

		void onApplied(int index, long start, long end);

		void onSeekTo(long positionMs);
	}

	/**
	 * Shared by show, clear and the apply path; drops the selection and preview, detaches the drag
	 * delegate and hides the editor.
	 */
	private void reset() {
		selection = null;
		clearPreview();
		timeline.setDelegate(null);
		timeline.setMinProgressDiff(0f);
		container.setVisibility(View.GONE);
	}

	private void onSeek(float progress) {
		if (selection == null) {
			return;
		}
		updateLabels(progressToTime(getLeftPosition()), progressToTime(getRightPosition()));
		clearPreview();
		callback.onPreviewReset();
		callback.onSeekTo(progressToTime(progress));
	}

	private void applySelection() {
		TimeRange selection = this.selection;
		if (selection == null) {
			return;
		}
		long start = progressToTime(getLeftPosition());
		long end = progressToTime(getRightPosition());
		if (end < start) {
			long tmp = start;
			start = end;
			end = tmp;
		}
		// The index is read from the local variable because clear() nulls the field before the
		// callback runs.
		clear();
		callback.onApplied(TimeRange.getIndex(selection), start, end);
	}

	private TimeRange buildSelection(List records, int recordIndex, long previousBoundaryMs) {
		if (recordIndex < 0 || recordIndex >= records.size()) {
			return null;
		}
		Record currentRecord = (Record) records.get(recordIndex);
		if (currentRecord == null) {
			return null;
		}
		// Record times are in seconds; rounding to ms keeps e.g. 7.4999 s at 7500 ms instead of
		// truncating it to 7499.
		long recordStart = Math.round(currentRecord.getStart().doubleValue() * 1000.0d);
		long recordEnd = Math.round(currentRecord.getEnd().doubleValue() * 1000.0d);

		long rangeStart;
		// The window runs from the previous record's end (or 0) to the next record's start; e.g.
		// previous ends at 4.2 s, current is 5.0–7.5 s, next starts at 8.0 s, giving window
		// 4200–8000 ms.
		if (recordIndex > 0) {
			Record previousRecord = (Record) records.get(recordIndex - 1);
			rangeStart = Math.round(previousRecord.getEnd().doubleValue() * 1000.0d);
		} else {
			rangeStart = 0L;
		}

		long rangeEnd;
		if (recordIndex < records.size() - 1) {
			Record nextRecord = (Record) records.get(recordIndex + 1);
			rangeEnd = Math.round(nextRecord.getStart().doubleValue() * 1000.0d);
		} else {
			// For the last record the window extends 10 s past its end, capped by
			// previousBoundaryMs when that is positive; e.g. end 7500 with boundary 12000 gives
			// 12000, and with boundary 20000 gives 17500.
			long defaultEnd = recordEnd + 10000L;
			rangeEnd = previousBoundaryMs > 0L ? Math.min(previousBoundaryMs, defaultEnd) : defaultEnd;
		}

		// Overlapping neighbours can leave an empty or inverted window; the end then moves to the
		// record end, or to at least 1 ms past the start.
		if (rangeEnd <= rangeStart) {
			rangeEnd = Math.max(rangeStart + 1L, recordEnd);
		}

		return new TimeRange(recordIndex, rangeStart, rangeEnd, recordStart, recordEnd);
	}

	private void updateLabels(long start, long end) {
		if (selection == null) {
			return;
		}
		rangeLabel.setText(context.getString(R.string.video_result_timing_range,
				formatTime(TimeRange.getWindowStart(selection)),
				formatTime(TimeRange.getWindowEnd(selection))));
		startLabel.setText(context.getString(R.string.video_result_timing_start, formatTime(start)));
		endLabel.setText(context.getString(R.string.video_result_timing_end, formatTime(end)));
	}

	private long progressToTime(float progress) {
		if (selection == null) {
			return 0L;
		}
		// e.g. window 4200–8000 (3800 ms) at progress 0.25 gives 4200 + 950 = 5150; progress
		// outside 0..1 lands on the window edges.
		float clamped = Math.max(0f, Math.min(1f, progress));
		long duration = Math.max(0L, TimeRange.getWindowEnd(selection) - TimeRange.getWindowStart(selection));
		return TimeRange.getWindowStart(selection) + Math.round(clamped * duration);
	}

	private float minProgressFor(TimeRange selection) {
		long duration = Math.max(0L, TimeRange.getWindowEnd(selection) - TimeRange.getWindowStart(selection));
		if (duration <= 0L) {
			return 0f;
		}
		// Keeps the handles at least 100 ms apart, expressed as a fraction of the window: a 3800
		// ms window gives about 0.026, and any window of 100 ms or less gives 1.
		long minDuration = Math.min(100L, duration);
		return Math.min(1f, minDuration / (float) duration);
	}

	private String formatTime(long ms) {
		long clamped = Math.max(0L, ms);
		long totalSeconds = clamped / 1000L;
		long hours = totalSeconds / 3600L;
		long minutes = (totalSeconds % 3600L) / 60L;
		long seconds = totalSeconds % 60L;
		long hundredths = (clamped % 1000L) / 10L;

		// Hours appear only when non-zero: 3,725,340 ms gives 1:02:05.34 and 65,430 ms gives
		// 01:05.43; negative input formats as zero.
		if (hours > 0L) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths);
		}
		return String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds, hundredths);
	}

	private float getLeftPosition() {
		return timeline.getLeftProgress();
	}

	private float getRightPosition() {
		return timeline.getRightProgress();
	}

	private void clearPreview() {
		previewStart = 0L;
		previewEnd = 0L;
		previewActive = false;
	}

	private int maxTrackWidth() {
		int containerWidth = container.getWidth();
		if (containerWidth <= 0) {
			return 0;
		}
		// Returns 0 before the container is laid out; otherwise its inner width less 8 dp, never
		// negative.
		int available = containerWidth - container.getPaddingLeft() - container.getPaddingRight();
		available -= dpToPx(8);
		return Math.max(0, available);
	}

	private int dpToPx(int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	private int clampToInt(long value) {
		// Clamps into 0..Integer.MAX_VALUE before the narrowing cast, so negative or very large ms
		// values don't wrap around.
		return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, value));
	}
}
