/*
 * Turns a caption record into an Android StaticLayout built from its words, case, size, font,
 * emphasis and alignment, then uses the measured height to write the record's placement back into
 * it. measure builds the layout at wrapWidth and reports the line count, the widest line and the
 * height. applyFrame, applyMeasuredHeight and applyPresetStyles clamp the text top inside the
 * frame and pass the result to placeRecord, the only method here that writes placement fields. The
 * buildText, formatText, formatInitialText and getWrapWidth methods all delegate to the same two
 * implementations.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;

/**
 * Lays out a caption record in frame pixels and places it: points hold the centre x, the top y
 * and the rotation, and the bottom position holds the distance from the frame bottom to the
 * text centre.
 */
public final class EditTracker {
    private EditTracker() {
    }

    /** A frame and the part of it a caption may use: text width, side margin and lowest bottom. */
    public static class EditKind {
        private final int width;
        private final int height;
        private final float textWidth;
        private final float margin;
        private final float bottom;

        EditKind(int width, int height, float textWidth, float margin, float bottom) {
            this.width = width;
            this.height = height;
            this.textWidth = textWidth;
            this.margin = margin;
            this.bottom = bottom;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Rounded, and kept at 1 or more so a zero or negative text width never reaches a layout
         * as its width.
         */
        public int getTextWidth() {
            return Math.max(1, Math.round(textWidth));
        }

        public float getMargin() {
            return margin;
        }

        /**
         * Lowest y the bottom of the text may reach; applyMeasuredHeight keeps the top at or above
         * this value minus the text height.
         */
        public float getBottom() {
            return bottom;
        }
    }

    /**
     * Carries the same data as EditKind, but its constructor is public, while EditKind's is
     * package-private.
     */
    public static class Frame extends EditKind {
        public Frame(int width, int height, float textWidth, float margin, float bottom) {
            super(width, height, textWidth, margin, bottom);
        }
    }

    /** Laid-out size of a caption text. */
    public static class TextMeasure {
        private final int lineCount;
        /**
         * Width of the widest laid-out line, rounded up, which can be less than the wrap width.
         */
        private final int width;
        private final int height;

        TextMeasure(int lineCount, int width, int height) {
            this.lineCount = lineCount;
            this.width = width;
            this.height = height;
        }

        public int getLineCount() {
            return lineCount;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * The words as displayed, in the record's case, with a new line after each word that has a
     * line break.
     */
    public static CharSequence buildDisplayText(Context context, Record record, int wrapWidth) {
        // Line breaks here come only from RecordFormatter; wrapping to a width happens later, when
        // buildLayout builds the StaticLayout.
        return TextTransform.applyCase(RecordFormatter.format(record).toString(), record.getTextCase());
    }

    public static CharSequence buildDisplayText(Context context, Record record, int wrapWidth, float textSize) {
        return buildDisplayText(context, record, wrapWidth);
    }

    public static CharSequence buildText(Context context, Record record, int wrapWidth, float textSize) {
        return buildDisplayText(context, record, wrapWidth);
    }

    public static CharSequence formatText(Context context, Record record, int wrapWidth, int textSize) {
        return buildDisplayText(context, record, wrapWidth);
    }

    public static CharSequence formatInitialText(Context context, Record record, int wrapWidth) {
        return buildDisplayText(context, record, wrapWidth);
    }

    /**
     * The record's own width when set and narrower than the frame, else the frame width; at
     * least 1.
     */
    public static int wrapWidth(Record record, int frameWidth) {
        // Example: allowed 700.4 in a 1080 frame gives 700, allowed 1500 gives 1080, and allowed 0
        // or a null record gives 1080. A frame width of 0 gives 1.
        float allowed = record == null ? 0f : record.getAllowedWidth();
        int width = allowed > 0f ? Math.min(frameWidth, Math.round(allowed)) : frameWidth;
        return Math.max(1, width);
    }

    public static int getWrapWidth(Record record, int frameWidth) {
        return wrapWidth(record, frameWidth);
    }

    /**
     * Null for a record without text.
     */
    public static StaticLayout buildLayout(Context context, Record record, int wrapWidth) {
        if (record == null) {
            return null;
        }
        CharSequence text = buildDisplayText(context, record, wrapWidth);
        // An empty result means the record has no words, so callers such as measure get null
        // instead of a zero-line layout.
        if (text.length() == 0) {
            return null;
        }
        TextPaint paint = new TextPaint();
        // Sizes below 1 are raised to 1 px so the paint never gets a zero or negative text size.
        paint.setTextSize(Math.max(1, record.getTextSize()));
        paint.setTypeface(MediaHelper.loadTypeface(context, record.getTextFont()));
        Coordinates.applyPaintDefaults(paint);
        // Emphasis codes 1 and 3 turn on synthetic bold; other codes keep the typeface's own
        // weight.
        if (record.getTextEmphasis() == 1 || record.getTextEmphasis() == 3) {
            paint.setFakeBoldText(true);
        }
        // The width is clamped to 1 or more because StaticLayout needs a positive width. Alignment
        // comes from the record's alignment code through AlignmentMapper.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, wrapWidth))
                .setAlignment(AlignmentMapper.toAlignment(record.getTextAlignment()))
                .build();
    }

    public static TextMeasure measure(Context context, Record record, int frameWidth) {
        // The layout is built at the wrap width, not the frame width, so a narrowed record wraps
        // into more lines and measures taller.
        Layout layout = buildLayout(context, record, wrapWidth(record, frameWidth));
        if (layout == null) {
            return null;
        }
        int width = 0;
        // Takes the widest line rather than the wrap width, so short or centred text reports its
        // real width; a line of 812.3 px counts as 813.
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, (int) Math.ceil(layout.getLineWidth(i)));
        }
        return new TextMeasure(layout.getLineCount(), width, layout.getHeight());
    }

    /**
     * Stores the centre x, the top y and the rotation, the wrap width the renderer lays the text
     * out at, the text height, and the distance from the frame bottom to the text centre.
     * Example: frame 1920 high, top 1670, text 100 high gives bottom position 200.
     */
    public static void placeRecord(Record record, float x, float topY, float rotation, int frameWidth, int frameHeight,
            float textHeight) {
        record.setPoints(new float[]{x, topY, rotation});
        // Stores the wrap width computed from the record's current allowed width, so the stored
        // value never exceeds the frame width and is at least 1.
        record.setAllowedWidth(wrapWidth(record, frameWidth));
        record.setHeight(Math.round(textHeight));
        // Anchoring on the text centre rather than its top means a later height change keeps the
        // text centred at the same distance from the bottom.
        record.setVerticalBottomPosition(Math.round(frameHeight - topY - textHeight / 2f));
    }

    /**
     * Narrows the caption to the frame's text width and keeps its text above the frame's bottom
     * limit.
     */
    public static void applyFrame(Context context, Record record, EditKind frame) {
        // Set before measuring, so the layout wraps at the frame's text width and the height
        // reflects the new line count.
        record.setAllowedWidth(frame.getTextWidth());
        TextMeasure metrics = measure(context, record, frame.getWidth());
        // When the record has no text, the stored height is kept, so the record still gets a
        // placement.
        applyMeasuredHeight(record, metrics == null ? record.getHeight() : metrics.getHeight(), frame);
    }

    public static void applyHeight(Record record, int textHeight, EditKind frame) {
        applyMeasuredHeight(record, textHeight, frame);
    }

    /**
     * The text stays at its bottom position unless that would put it below the frame's bottom
     * limit or above the frame top.
     */
    public static void applyMeasuredHeight(Record record, float textHeight, EditKind frame) {
        // Example: a frame 1920 high, bottom position 200 and text 100 high give top 1670. With a
        // bottom limit of 1700 the cap is 1600, so top becomes 1600 and placeRecord stores a
        // bottom position of 270.
        float top = frame.getHeight() - record.getVerticalBottomPosition() - textHeight / 2f;
        // The bottom cap is applied before the zero floor, so text taller than the space above the
        // limit is pinned to the frame top rather than pushed above it.
        top = Math.max(0f, Math.min(top, frame.getBottom() - textHeight));
        float[] points = record.getPoints();
        // Rotation is the only value kept from the old points; a missing or short points array
        // gives 0, and x is always reset to the frame centre.
        float rotation = points != null && points.length > 2 ? points[2] : 0f;
        placeRecord(record, frame.getWidth() / 2f, top, rotation, frame.getWidth(), frame.getHeight(), textHeight);
    }

    /**
     * Places every caption centred at its bottom position, inside the frame.
     */
    public static void applyPresetStyles(Context context, FrameSize frame, List records) {
        if (records == null) {
            return;
        }
        for (Object item : records) {
            // The list is raw, so each entry is cast, and an entry that is not a Record throws
            // ClassCastException.
            Record record = (Record) item;
            if (record == null) {
                continue;
            }
            TextMeasure metrics = measure(context, record, Math.max(1, frame.getWidth()));
            // A record without text measures 0 high and is placed with its centre at its bottom
            // position.
            float height = metrics == null ? 0f : metrics.getHeight();
            // Unlike applyMeasuredHeight, this caps against the full frame height rather than a
            // bottom limit, and rotation is reset to 0.
            float top = Math.max(0f, Math.min(frame.getHeight() - record.getVerticalBottomPosition() - height / 2f,
                    frame.getHeight() - height));
            placeRecord(record, frame.getWidth() / 2f, top, 0f, frame.getWidth(), Math.max(1, frame.getHeight()), height);
        }
    }
}
