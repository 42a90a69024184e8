/*
 * A TextAppearanceSpan that also holds the word it styles and keeps its own underline and
 * strike-through flags, which it sets on the paint at draw time.
 */
package org.evvora.autocaptions.utils;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * The style of one caption word: typeface style (1 bold, 2 italic, 3 both), colour, underline and
 * strike-through, with the word it was made for.
 */
public class TextStyleSpan extends TextAppearanceSpan {
    private final String word;
    private final boolean underlined;
    private final boolean strikethrough;

    public TextStyleSpan(String word, String family, int textStyle, int size, ColorStateList textColor,
                         ColorStateList linkColor, boolean underlined, boolean strikethrough) {
        super(family, textStyle, size, textColor, linkColor);
        this.word = word;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
    }

    public String getWord() {
        return word;
    }

    public boolean getUnderlined() {
        return underlined;
    }

    public boolean getStrikethrough() {
        return strikethrough;
    }

    /**
     * Returns the style passed to the constructor, as stored by the framework span.
     */
    public int getTypefaceStyle() {
        return getTextStyle();
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // Both flags are set even when false, so this span clears an underline or strike-through
        // that an earlier-applied span on the same text put on the paint.
        paint.setUnderlineText(underlined);
        paint.setStrikeThruText(strikethrough);
    }
}
