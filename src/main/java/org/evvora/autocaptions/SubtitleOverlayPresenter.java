/*
 * Draws one subtitle record over a video container and scales it from the source frame size to the
 * container size. showRecords renders the text at source size, measures it, then scales the view
 * from its top-left corner and places it around the record's bottom offset, clamped inside the
 * container. highlightChanges sets the source frame size and redraws the current record. If the
 * size or the container layout is not yet known, drawing is deferred with container.post. bounds
 * holds the scaled on-screen rectangle for getHighlightRect, setActive animates a small emphasis
 * on top of the base scale, and showFeedback renders into the same view only to measure a record's
 * height for EditTracker.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.evvora.autocaptions.utils.Coordinates;
import org.evvora.autocaptions.utils.EditTracker;
import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.StrokeStyle;
import org.evvora.autocaptions.utils.StyleFactory;
import org.evvora.autocaptions.utils.SubtitleLayoutUtils;

final class SubtitleOverlayPresenter implements OverlayView {

    private static final Set registry = Collections.synchronizedSet(new HashSet<>());

    private final Context context;
    private final SubtitleStrokeTextView subtitleView;
    private final View container;

    /**
     * Frame size the record's font size and offsets are expressed in; null until highlightChanges
     * supplies one.
     */
    private FrameSize sourceSize;
    private Record currentRecord;
    private Record previousRecord;
    /**
     * Scaled rectangle of the shown subtitle in the container's parent coordinates; null when
     * nothing is shown.
     */
    private RectF bounds;
    /**
     * Base fit scale from computeScale; targetScale multiplies it by the emphasis factor.
     */
    private float scale = 1f;
    private boolean emphasized = false;

    SubtitleOverlayPresenter(Context context, SubtitleStrokeTextView subtitleView, View container) {
        this.context = context;
        this.subtitleView = subtitleView;
        this.container = container;
    }

    @Override
    public void showRecords(Record record, Record previousRecord) {
        this.currentRecord = record;
        this.previousRecord = previousRecord;

        // Null or empty text clears the view, and clear() also nulls the record just stored, so
        // later reapplies do nothing.
        if (record == null || TextUtils.isEmpty(record.getText())) {
            clear();
            return;
        }

        // Without a source size or a laid-out container there is nothing to scale against. The
        // call is retried on a later message-loop pass and keeps reposting until both exist or the
        // record is cleared.
        if (sourceSize == null || container.getWidth() == 0 || container.getHeight() == 0) {
            container.post(this::reapplyCurrent);
            return;
        }

        // Example: source 1920x1080 in a 960x600 container gives widthScale 0.5 and heightScale
        // about 0.556, so renderScale is 0.5 and the text keeps its aspect ratio.
        float renderScale = computeScale();
        scale = renderScale;

        int wrapWidth = computeWrapWidth(record);

        // Renders at scale 1 with a wrap width taken from the source frame, so line breaks match
        // the source frame; the view scale applied later shrinks the result to fit the container.
        renderText(record, previousRecord, wrapWidth, 1f);

        int widthPx = measuredWidth();
        int heightPx = measuredHeight();
        int scaledWidth = Math.max(1, Math.round(widthPx * renderScale));
        int scaledHeight = Math.max(1, Math.round(heightPx * renderScale));

        // Centre horizontally; vertically place around the bottom offset, kept inside the container.
        float left = container.getX() + (container.getWidth() - scaledWidth) / 2f;
        // The bottom offset measures from the container's bottom to the text's vertical centre.
        // Example: container y=100, height 540, offset 80*0.5=40, scaledHeight 60 gives
        // centeredTop 570; overlayMaxTop 580 and top 100 leave it at 570.
        float offset = record.getBottomOffset() * renderScale;
        float containerTop = container.getY();
        float overlayMaxTop = container.getY() + Math.max(0f, container.getHeight() - scaledHeight);
        float centeredTop = container.getY() + container.getHeight() - offset - scaledHeight / 2f;
        float top = Math.max(containerTop, Math.min(centeredTop, overlayMaxTop));

        left = Coordinates.snap(left);
        top = Coordinates.snap(top);
        FrameLayout.LayoutParams layoutParams = subtitleView.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) subtitleView.getLayoutParams()
                : new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Layout params keep the unscaled measured size; with the pivot at 0,0 the scale shrinks
        // the view toward its top-left corner, which is why left and top were computed from the
        // scaled size.
        layoutParams.width = measuredWidth();
        layoutParams.height = measuredHeight();
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        subtitleView.setLayoutParams(layoutParams);
        subtitleView.setPivotX(0f);
        subtitleView.setPivotY(0f);
        applyScale(false);
        subtitleView.setX(left);
        subtitleView.setY(top);
        subtitleView.setVisibility(View.VISIBLE);

        // Uses the scaled size so the rectangle matches what is visible on screen.
        bounds = new RectF(left, top, left + scaledWidth, top + scaledHeight);
    }

    @Override
    public void highlightChanges(FrameSize oldSize, FrameSize newSize, int alpha) {
        // Uses newSize when present and falls back to oldSize, then redraws the current record at
        // the new scale.
        sourceSize = newSize != null ? newSize : oldSize;
        reapplyCurrent();
    }

    @Override
    public void showFeedback(Record record, EditTracker.EditKind editKind) {
        // Renders the record into the live subtitle view at scale 1 with this frame size, so the
        // view shows this record until the next showRecords or clear.
        FrameSize definedSize = new FrameSize(editKind.getWidth(), editKind.getHeight());
        float definedHeightPx = measureHeight(record, definedSize);
        EditTracker.applyMeasuredHeight(record, definedHeightPx, editKind);
    }

    @Override
    public void clear() {
        currentRecord = null;
        previousRecord = null;
        bounds = null;
        scale = 1f;
        emphasized = false;
        subtitleView.setText("");
        subtitleView.setVisibility(View.GONE);
        subtitleView.setSubtitleStrokeStyle(StrokeStyle.defaultStyle());
        // The running scale animation is cancelled before the scale is reset, so it cannot keep
        // changing the scale afterwards.
        subtitleView.animate().cancel();
        subtitleView.setScaleX(1f);
        subtitleView.setScaleY(1f);
    }

    @Override
    public void setActive(boolean active) {
        // Example: with scale 0.5, going active animates to 0.51 over 180 ms and going inactive
        // animates back to 0.5 over 140 ms.
        emphasized = active;
        subtitleView.animate().cancel();
        subtitleView.animate()
                .scaleX(targetScale())
                .scaleY(targetScale())
                .setDuration(active ? 180 : 140)
                .start();
    }

    @Override
    public RectF getHighlightRect(float padding) {
        // Returns null when nothing is shown, including after setVisible(false) hides the view.
        if (bounds == null || subtitleView.getVisibility() != View.VISIBLE) return null;
        return new RectF(
                bounds.left - padding,
                bounds.top - padding,
                bounds.right + padding,
                bounds.bottom + padding
        );
    }

    private void reapplyCurrent() {
        if (currentRecord != null) {
            showRecords(currentRecord, previousRecord);
        }
    }

    private void renderText(Record record, Record highlightRecord, int wrapWidth, float renderScale) {
        // Wrap width and font size are floored at 1, so a zero-width source or container still
        // yields a positive layout.
        int safeWrapWidth = Math.max(1, wrapWidth);
        float scaledFontSize = Math.max(1f, record.getFontSize() * renderScale);
        CharSequence text = EditTracker.buildText(
                context,
                record,
                safeWrapWidth,
                scaledFontSize
        );
        float textScale = computeTextScale(safeWrapWidth);
        // With a background the maximum width grows by the padding on both sides, so the padded
        // box does not cause the text to wrap earlier than wrapWidth.
        int maxWidth = computeMaxWidth(record, safeWrapWidth, textScale);
        subtitleView.setText(text);
        subtitleView.setMaxWidth(maxWidth);
        subtitleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, Math.max(1f, record.getFontSize() * renderScale));
        subtitleView.setIncludeFontPadding(true);
        // Limits the text to 10 lines; the measured height follows this, because height is
        // measured unbounded.
        subtitleView.setMaxLines(10);
        subtitleView.setSubtitleStrokeStyle(StyleFactory.fromRecord(record));
        MediaHelper.applyFontToView(context, subtitleView, record.getFont());
        MediaHelper.applyAlignment(subtitleView, record.getAlignment());
        // applyBackground reports false when it sets no background, and then the plain text
        // highlight is used.
        if (!SubtitleLayoutUtils.applyBackground(context, subtitleView, record, text, highlightRecord, null, textScale)) {
            MediaHelper.applyTextHighlight(subtitleView, record);
        }
        measureWidth(maxWidth);
        subtitleView.layout(0, 0, measuredWidth(), measuredHeight());
        // The background is applied a second time once the view has a layout from the first
        // measure, and measured again so the final size includes it.
        if (!SubtitleLayoutUtils.applyBackground(context, subtitleView, record, text, highlightRecord, null, textScale)) {
            MediaHelper.applyTextHighlight(subtitleView, record);
        }
        measureWidth(maxWidth);
        subtitleView.layout(0, 0, measuredWidth(), measuredHeight());
    }

    private float measureHeight(Record record, FrameSize definedSize) {
        int measuredWidth = Math.max(1, definedSize.getWidth());
        // Converts the frame width into the record's text-area width before rendering, the same
        // way computeWrapWidth does for the shown record.
        measuredWidth = EditTracker.wrapWidth(record, measuredWidth);
        renderText(record, null, measuredWidth, 1f);
        return measuredHeight();
    }

    private void measureWidth(int wrapWidth) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(1, wrapWidth), View.MeasureSpec.AT_MOST);
        // The width is capped at wrapWidth and the height is left open, so the text wraps to that
        // width and sets its own height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        subtitleView.measure(widthSpec, heightSpec);
    }

    private int measuredHeight() {
        // Floored at 1 so the scaled sizes and layout params are never zero.
        return Math.max(1, subtitleView.getMeasuredHeight());
    }

    private int measuredWidth() {
        return Math.max(1, subtitleView.getMeasuredWidth());
    }

    private int computeMaxWidth(Record record, int wrapWidth, float requestedScale) {
        if (!SubtitleLayoutUtils.hasBackground(record)) {
            return Math.max(1, wrapWidth);
        }
        int horizontalPadding = SubtitleLayoutUtils.backgroundPadding(context, requestedScale);
        return Math.max(1, wrapWidth + horizontalPadding * 2);
    }

    private float computeScale() {
        float widthScale = widthScale();
        float heightScale = heightScale();
        return Math.max(0.1f, Math.min(widthScale, heightScale));
    }

    private float computeTextScale(int wrapWidth) {
        // Wrap width as a fraction of screen width, floored at 0.1; for example a wrap of 540 on a
        // 1080 screen gives 0.5, which scales the background padding.
        int screenWidth = Math.max(1, MediaHelper.getScreenWidth(context));
        return Math.max(0.1f, (float) Math.max(1, wrapWidth) / screenWidth);
    }

    private void applyScale(boolean longPress) {
        float newScale = targetScale();
        if (longPress) {
            subtitleView.animate()
                    .scaleX(newScale)
                    .scaleY(newScale)
                    .start();
        } else {
            subtitleView.setScaleX(newScale);
            subtitleView.setScaleY(newScale);
        }
    }

    private float targetScale() {
        return scale * (emphasized ? 1.02f : 1f);
    }

    private int computeWrapWidth(Record record) {
        int textAreaWidth = EditTracker.wrapWidth(
                record,
                Math.max(1, sourceSize != null ? sourceSize.getWidth() : container.getWidth())
        );
        return textAreaWidth;
    }

    private float widthScale() {
        return sourceSize != null && sourceSize.getWidth() > 0
                ? (float) container.getWidth() / sourceSize.getWidth()
                : 1f;
    }

    private float heightScale() {
        return sourceSize != null && sourceSize.getHeight() > 0
                ? (float) container.getHeight() / sourceSize.getHeight()
                : 1f;
    }

    @Override
    public void setVisible(boolean b) {
        if (!b) {
            subtitleView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(subtitleView.getText())) {
            subtitleView.setVisibility(View.VISIBLE);
        }
    }
}
