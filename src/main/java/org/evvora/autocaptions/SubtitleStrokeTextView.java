/*
 * Draws subtitle text with an optional outline and a rounded highlight box behind one range of
 * characters. onDraw paints the highlight first. When the stroke width is positive, it then runs
 * the text view's own drawing twice: once with the paint switched to a stroke in the outline
 * color, and again with the saved color, style, join, miter and width restored, so the fill covers
 * the inner half of the outline. setSubtitleStrokeStyle, setHighlight and clearHighlight change
 * state and call invalidate only when the new value differs from the current one.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.evvora.autocaptions.utils.Coordinates;
import org.evvora.autocaptions.utils.RecordHelper;
import org.evvora.autocaptions.utils.StrokeStyle;

/** Appcompat text view with a stroke outline drawn under the glyph fill. */
public class SubtitleStrokeTextView extends AppCompatTextView {
    private int strokeColor = 0;
    /**
     * Zero or a negative width skips the outline pass entirely in onDraw.
     */
    private float strokeWidth = 0f;
    /**
     * Null means no highlight box is drawn.
     */
    private HighlightRange highlight;

    public SubtitleStrokeTextView(Context context) {
        super(context);
    }

    public SubtitleStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the box only when the clamped range is non-empty and lies on a single layout line; a
     * range that wraps onto a second line draws nothing at all.
     */
    private void drawHighlight(Canvas canvas) {
        if (highlight == null) {
            return;
        }
        Layout layout = getLayout();
        CharSequence text = getText();
        if (layout == null || text == null || text.length() == 0) {
            return;
        }
        // Clamps both ends into the text. Example: length 10 with a range of 8..15 becomes 8..10;
        // a range of 12..15 becomes 10..10 and returns below.
        int start = Math.max(0, Math.min(highlight.start, text.length()));
        int end = Math.max(start, Math.min(highlight.end, text.length()));
        if (start >= end) {
            return;
        }
        int line = layout.getLineForOffset(start);
        // end - 1 is the last highlighted character, so this compares the line of the first and
        // last characters of the range.
        if (line != layout.getLineForOffset(Math.max(start, end - 1))) {
            return;
        }
        float left = layout.getPrimaryHorizontal(start);
        float width = getPaint().measureText(text, start, end);
        float minX = getTotalPaddingLeft();
        float maxX = getWidth() - getTotalPaddingRight();
        // Layout offsets are relative to the text area, so the total left padding shifts them into
        // view coordinates before the right edge is derived.
        left += getTotalPaddingLeft();
        float right = left + width;
        float baseline = getExtendedPaddingTop() + layout.getLineBaseline(line);
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // Ascent is negative, so top sits above the baseline and bottom below it, spanning the
        // font's full height rather than the glyphs' ink.
        float top = baseline + metrics.ascent;
        float bottom = baseline + metrics.descent;
        float radius = RecordHelper.highlightCornerRadius(getPaint().getTextSize());

        // The box grows to cover whitespace next to the word, so neighbouring highlight boxes meet
        // and the word is not pressed against the box edge.
        float leadingPad = measureLeadingSpace(text, start, left, minX);
        float trailingPad = measureTrailingSpace(text, end, right, maxX);

        // Uses a copy of the text paint, so switching it to a plain fill in the highlight color
        // leaves the glyph paint untouched; the shadow is cleared so the box casts none.
        Paint fillPaint = new Paint(getPaint());
        fillPaint.clearShadowLayer();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(highlight.color);
        fillPaint.setAntiAlias(true);
        canvas.drawRoundRect(left - leadingPad, top, right + trailingPad, bottom, radius, radius, fillPaint);
    }

    /**
     * Compute leading padding as the number of whitespace characters immediately
     * preceding the word match, measured in pixels. If none, add a standard space
     * width, unless the word already touches the view edge.
     */
    private float measureLeadingSpace(CharSequence text, int wordStart,
                                      float wordLeft, float minX) {
        int leadingStart = wordStart;
        while (leadingStart > 0
                && Character.isWhitespace(text.charAt(leadingStart - 1))) {
            leadingStart--;
        }
        if (leadingStart < wordStart) {
            // Some whitespace exists before the word – measure it literally.
            return getPaint().measureText(text, leadingStart, wordStart);
        }
        // No whitespace before the word – add a standard space if possible.
        float spaceW = spaceWidth();
        // The added space is capped by the room left before the text area's left edge. Example:
        // space width 8 px and a word 3 px from minX gives 3; a word at minX gives 0.
        return Math.min(spaceW, Math.max(0f, wordLeft - minX));
    }

    /**
     * Measurement of a standard space character width.
     */
    private float spaceWidth() {
        // Clamped so a zero or odd measurement never yields a negative pad.
        return Math.max(0f, getPaint().measureText(" "));
    }

    /**
     * Compute trailing padding as the number of whitespace characters immediately
     * following the word match, measured in pixels. If none, add a standard space
     * width, unless the word already touches the view edge.
     */
    private float measureTrailingSpace(CharSequence text, int wordEnd,
                                       float wordRight, float maxX) {
        int trailingEnd = wordEnd;
        while (trailingEnd < text.length()
                && Character.isWhitespace(text.charAt(trailingEnd))) {
            trailingEnd++;
        }
        if (trailingEnd > wordEnd) {
            return getPaint().measureText(text, wordEnd, trailingEnd);
        }
        float spaceW = spaceWidth();
        // Mirror of the leading case: the pad is capped by the room left before the right edge of
        // the text area.
        return Math.min(spaceW, Math.max(0f, maxX - wordRight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The highlight is drawn before either text pass, so it always sits underneath the glyphs.
        drawHighlight(canvas);
        if (strokeWidth <= 0f) {
            super.onDraw(canvas);
            return;
        }

        TextPaint paint = getPaint();
        Coordinates.preparePaint(paint);
        ColorStateList oldColors = getTextColors();
        Paint.Style oldStyle = paint.getStyle();
        Paint.Join oldJoin = paint.getStrokeJoin();
        float oldMiter = paint.getStrokeMiter();
        float oldWidth = paint.getStrokeWidth();

        // Color goes through setTextColor; the saved ColorStateList is restored afterwards, so
        // state-dependent text colors survive the outline pass.
        setTextColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeMiter(10f);
        paint.setStrokeWidth(strokeWidth);
        super.onDraw(canvas);

        setTextColor(oldColors);
        paint.setStyle(oldStyle);
        paint.setStrokeJoin(oldJoin);
        paint.setStrokeMiter(oldMiter);
        paint.setStrokeWidth(oldWidth);
        // Second pass draws the normal fill over the outline just drawn.
        super.onDraw(canvas);
    }

    public void clearHighlight() {
        if (highlight == null) {
            return;
        }
        highlight = null;
        invalidate();
    }

    public void setSubtitleStrokeStyle(StrokeStyle style) {
        int nextColor = style.getColor();
        float nextWidth = style.getWidth();
        // Float.compare is used so the width check is exact and also treats two NaN values as
        // equal.
        if (strokeColor == nextColor && Float.compare(strokeWidth, nextWidth) == 0) {
            return;
        }
        strokeColor = nextColor;
        strokeWidth = nextWidth;
        invalidate();
    }

    public void setHighlight(int start, int end, int color) {
        HighlightRange next = new HighlightRange(start, end, color);
        // equals copes with a null current highlight, so the first call always stores the range
        // and redraws.
        if (next.equals(highlight)) {
            return;
        }
        highlight = next;
        invalidate();
    }

    /**
     * Immutable range value; equals and hashCode over all three fields let setHighlight skip
     * redundant redraws.
     */
    private static final class HighlightRange {
        private final int color;
        private final int end;
        private final int start;

        private HighlightRange(int start, int end, int color) {
            this.color = color;
            this.end = end;
            this.start = start;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof HighlightRange other)) {
                return false;
            }
            return color == other.color && end == other.end && start == other.start;
        }

        @Override
        public int hashCode() {
            int result = start;
            result = 31 * result + end;
            result = 31 * result + color;
            return result;
        }
    }
}
