/*
 * Styles a caption TextView. applyBackground puts a RoundedBackgroundSpan2 on the active word's
 * RecordFormatter segment. For line-box highlights it also puts a RoundedBackgroundSpan over the
 * whole text and sets the view's padding and colours. hasBackground picks the branch and wordIndex
 * maps the word to its segment. getPadding, hasPadding and applyHighlightBackground only call
 * through.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * Caption backgrounds on a text view: the rounded box behind every line (highlights 1001 to 1004)
 * with padding that follows the text scale, and the box behind the word being spoken.
 */
public final class SubtitleLayoutUtils {
    private SubtitleLayoutUtils() {
    }

    /**
     * True for members of the TEXT_HIGHLIGHT_INSTA group other than the group value itself, which
     * draws no box.
     */
    public static boolean hasBackground(Record record) {
        int highlight = record.getTextHighlight();
        return highlight != TextHighlightOptions.TEXT_HIGHLIGHT_INSTA
                && TextHighlightOptions.getHighlightGroup(highlight) == TextHighlightOptions.TEXT_HIGHLIGHT_INSTA;
    }

    public static boolean hasPadding(Record record) {
        return hasBackground(record);
    }

    /**
     * 10 dp times the scale: 20 px at density 2 and scale 1.
     */
    public static int backgroundPadding(Context context, float scale) {
        // Rounded to whole pixels: density 2.625 and scale 1 give 26.25, so 26.
        return Math.round(context.getResources().getDisplayMetrics().density * 10f * scale);
    }

    public static int getPadding(Context context, float scale) {
        return backgroundPadding(context, scale);
    }

    /**
     * Sets text on the view with the active word's box when the caption marks its active word, and
     * the line box when it has one. Returns false when the caption has no line box, so the caller
     * applies its other highlight.
     */
    public static boolean applyBackground(Context context, TextView view, Record record, CharSequence text,
                                          Record activeWord, ActiveWordStyle style, float scale) {
        SpannableString spannable = new SpannableString(text);
        // A style passed in takes precedence over the one stored on the record.
        ActiveWordStyle wordStyle = style != null ? style : RecordHelper.activeWordStyle(record);
        int index = wordIndex(record, activeWord);
        List<RecordFormatter.Segment> segments = RecordFormatter.split(record).getSegments();
        // The segment must exist and end within the text, so a text shorter than the record's
        // segments gets no word box instead of a setSpan error.
        if (wordStyle.isEnabled() && index >= 0 && index < segments.size() && segments.get(index).getEnd() <= text.length()) {
            spannable.setSpan(new RoundedBackgroundSpan2(wordStyle.getBackgroundColor(), wordStyle.getTextColor(),
                            RecordHelper.scaleRadius(view.getTextSize())),
                    segments.get(index).getStart(), segments.get(index).getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without a line box the word box is still kept, and the view's padding and colours are
        // left untouched.
        if (!hasBackground(record)) {
            view.setText(spannable);
            return false;
        }
        int highlight = record.getTextHighlight();
        int color = record.getTextColor();
        int padding = backgroundPadding(context, scale);
        // 1003 and 1004 round the corners; 1002 and 1004 draw the box at half opacity.
        float radius = highlight >= TextHighlightOptions.TEXT_HIGHLIGHT_INSTA_ROUND_CORNER ? padding / 2f : 0f;
        // 128 of 255 is the half opacity; with padding 20, the rounded styles get a 10 px radius.
        int alpha = highlight == TextHighlightOptions.TEXT_HIGHLIGHT_INTA_SQUARE_CORNER_TRANSPARENT
                || highlight == TextHighlightOptions.TEXT_HIGHLIGHT_INTA_ROUND_CORNER_TRANSPARENT ? 128 : 255;
        RoundedBackgroundSpan span = new RoundedBackgroundSpan(color, alpha, padding / 2f, radius);
        // Only the horizontal part of the gravity goes to the span, e.g. CENTER yields
        // CENTER_HORIZONTAL.
        span.setAlignment(view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The view's own background is cleared so that only the span draws the box.
        view.setBackgroundColor(Color.TRANSPARENT);
        // The record's text colour fills the box, so the text colour comes from HighlightColors
        // for that fill and highlight.
        view.setTextColor(HighlightColors.resolve(color, highlight).getTextColor());
        view.setPadding(padding, padding, padding, padding);
        view.setText(spannable);
        return true;
    }

    public static boolean applyHighlightBackground(Context context, TextView view, Record record, CharSequence text,
                                                   Record activeWord, ActiveWordStyle style, float scale) {
        return applyBackground(context, view, record, text, activeWord, style, scale);
    }

    /** Position of the word among the record's non-empty words, or -1. */
    private static int wordIndex(Record record, Record activeWord) {
        // No active word or no word list gives -1, which skips the word box.
        if (activeWord == null || record.getWords() == null) {
            return -1;
        }
        int index = 0;
        for (Record word : record.getWords()) {
            // Matched by reference, not equals, so the caller must pass the very object from the
            // record's list.
            if (word == activeWord) {
                return index;
            }
            // Only words with text after cleaning are counted; for the words "" and "Hi", either
            // one gives 0.
            if (word != null && !RecordFormatter.clean(word.getText()).isEmpty()) {
                index++;
            }
        }
        return -1;
    }
}
