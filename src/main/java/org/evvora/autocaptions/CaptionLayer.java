/*
 * Drives a caption text view as an overlay. It shows or clears records on the view, sets up its
 * bitmap-space layout from frame sizes, toggles its visibility and a small scale pulse, and
 * translates its text bounds into the anchor's parent coordinates for highlighting. Caption
 * feedback heights are measured through EditTracker layouts and written back onto the record.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.view.View;

import org.evvora.autocaptions.utils.AwesomeTextView;
import org.evvora.autocaptions.utils.EditTracker;
import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.Record;

final class CaptionLayer implements OverlayView {
	private final Context context;
	private final AwesomeTextView textView;
	private final View anchor;
	private FrameSize bitmapSize;

	CaptionLayer(Context context, AwesomeTextView textView, View anchor) {
		this.context = context;
		this.textView = textView;
		this.anchor = anchor;
	}

	@Override
	public void clear() {
		textView.clearRecord();
		textView.invalidate();
	}

	@Override
	public RectF getHighlightRect(float positionFraction) {
		RectF rect = textView.getTextBoundsWithPadding(positionFraction);
		if (rect == null) {
			return null;
		}
		return new RectF(
				rect.left + anchor.getX(),
				rect.top + anchor.getY(),
				rect.right + anchor.getX(),
				rect.bottom + anchor.getY());
	}

	@Override
	public void highlightChanges(FrameSize bitmapSize, FrameSize bitmapSizeOverride, int sizeType) {
		// The override wins when present; a null effective size is still stored but leaves the
		// text view untouched.
		FrameSize effectiveSize = bitmapSizeOverride != null ? bitmapSizeOverride : bitmapSize;
		this.bitmapSize = effectiveSize;
		if (effectiveSize == null) {
			return;
		}
		textView.setBitmapHeight(effectiveSize.getHeight());
		textView.setBitmapWidth(effectiveSize.getWidth());
		textView.setSizeType(sizeType);
		textView.setOrientation(0);
		textView.setUseBitmapSpaceLayout(true);
		textView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showFeedback(Record record, EditTracker.EditKind kind) {
		int textWidth = kind.getTextWidth();
		Layout layout = EditTracker.buildLayout(context, record, textWidth);
		// Falls back to the record's own height when no layout could be built.
		int textHeight = layout == null ? record.getHeight() : layout.getHeight();
		EditTracker.applyHeight(record, textHeight, kind);
	}

	@Override
	public void setActive(boolean active) {
		// Stops any running scale animation so the new target starts from the current scale: 102%
		// over 180 ms when active, back to 100% over 140 ms otherwise.
		textView.animate().cancel();
		float targetScale = active ? 1.02f : 1.0f;
		textView.animate()
				.scaleX(targetScale)
				.scaleY(targetScale)
				.setDuration(active ? 180L : 140L)
				.start();
	}

	@Override
	public void setVisible(boolean visible) {
		textView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showRecords(Record activeRecord, Record nextRecord) {
		// No active record means nothing to show, so the view is cleared rather than left with the
		// previous text.
		if (activeRecord == null) {
			clear();
			return;
		}
		textView.setRecord(activeRecord, nextRecord, false);
		textView.invalidate();
	}
}
