/*
 * Keeps one highlight code per caption and steps it through four option groups, each a fixed
 * ordered list: simple (100s), insta (1000s), shadow (10000s) and gradient (100000s). Each group's
 * constant equals that group's first, "no", option, so getHighlightGroup can name a group by a
 * membership lookup. The next methods cycle within a group or jump into it. Because a single int
 * holds the code, choosing an option in one group replaces any option from another.
 */
package org.evvora.autocaptions.utils;

import java.util.Arrays;
import java.util.List;

public class TextHighlightOptions {
    public static final int TEXT_HIGHLIGHT_SIMPLE = 100;
    public static final int TEXT_HIGHLIGHT_SIMPLE_N0 = 100;
    public static final int TEXT_HIGHLIGHT_SIMPLE_YES = 101;
    public static final int TEXT_HIGHLIGHT_SIMPLE_TRANSPARENT = 102;
    public static final int TEXT_HIGHLIGHT_INSTA = 1000;
    public static final int TEXT_HIGHLIGHT_INSTA_NO = 1000;
    public static final int TEXT_HIGHLIGHT_INSTA_SQUARE_CORNER = 1001;
    public static final int TEXT_HIGHLIGHT_INTA_SQUARE_CORNER_TRANSPARENT = 1002;
    public static final int TEXT_HIGHLIGHT_INSTA_ROUND_CORNER = 1003;
    public static final int TEXT_HIGHLIGHT_INTA_ROUND_CORNER_TRANSPARENT = 1004;
    public static final int TEXT_HIGHLIGHT_SHADOW = 10000;
    public static final int TEXT_SHADOW_NO = 10000;
    public static final int TEXT_SHADOW_BLACK = 10001;
    public static final int TEXT_SHADOW_RED = 10002;
    public static final int TEXT_SHADOW_GLOW_EASY = 10003;
    public static final int TEXT_SHADOW_GLOW_HARD = 10004;
    public static final int TEXT_HIGHLIGHT_GRADIENT = 100000;
    public static final int TEXT_GRADIENT_NO = 100000;
    public static final int TEXT_GRADIENT_RED = 100001;
    public static final int TEXT_GRADIENT_YELLOW = 100002;
    public static final int TEXT_GRADIENT_GREEN = 100003;
    public static final int TEXT_GRADIENT_GRAY = 100004;
    /**
     * contains and indexOf on these lists drive both the group lookup and the cycling order.
     */
    public static List<Integer> highlightSimpleOptions = Arrays.asList(TEXT_HIGHLIGHT_SIMPLE_N0,
            TEXT_HIGHLIGHT_SIMPLE_YES,
            TEXT_HIGHLIGHT_SIMPLE_TRANSPARENT);
    /**
     * List order, not numeric order, sets the cycle: from NO, insta goes to 1003 and 1004 before
     * 1001 and 1002.
     */
    public static List<Integer> highlightInstaOptions = Arrays.asList(TEXT_HIGHLIGHT_INSTA_NO,
            TEXT_HIGHLIGHT_INSTA_ROUND_CORNER,
            TEXT_HIGHLIGHT_INTA_ROUND_CORNER_TRANSPARENT,
            TEXT_HIGHLIGHT_INSTA_SQUARE_CORNER,
            TEXT_HIGHLIGHT_INTA_SQUARE_CORNER_TRANSPARENT);
    public static List<Integer> shadowInstaOptions = Arrays.asList(TEXT_SHADOW_NO,
            TEXT_SHADOW_BLACK,
            TEXT_SHADOW_RED,
            TEXT_SHADOW_GLOW_EASY,
            TEXT_SHADOW_GLOW_HARD);
    public static List<Integer> gradientInstaOptions = Arrays.asList(TEXT_GRADIENT_NO,
            TEXT_GRADIENT_RED,
            TEXT_GRADIENT_YELLOW,
            TEXT_GRADIENT_GREEN,
            TEXT_GRADIENT_GRAY);
    /**
     * A new instance starts at TEXT_SHADOW_BLACK, in the shadow group, so the first
     * nextShadowOption call moves to TEXT_SHADOW_RED.
     */
    public int highlight = TEXT_SHADOW_BLACK;

    /**
     * Codes outside every list, such as 0, fall back to the simple group rather than failing.
     */
    public static int getHighlightGroup(int position) {
        if (highlightSimpleOptions.contains(position)) {
            return TextHighlightOptions.TEXT_HIGHLIGHT_SIMPLE;
        } else if (highlightInstaOptions.contains(position)) {
            return TextHighlightOptions.TEXT_HIGHLIGHT_INSTA;
        } else if (shadowInstaOptions.contains(position)) {
            return TextHighlightOptions.TEXT_HIGHLIGHT_SHADOW;
        } else if (gradientInstaOptions.contains(position)) {
            return TextHighlightOptions.TEXT_HIGHLIGHT_GRADIENT;
        } else {
            return TextHighlightOptions.TEXT_HIGHLIGHT_SIMPLE;
        }
    }

    public static int getStyleGroup(int position) {
        return getHighlightGroup(position);
    }

    public static int getCategory(int position) {
        return getHighlightGroup(position);
    }

    public int getHighlight() {
        return highlight;
    }

    /**
     * Advances to the next simple option, wrapping from the last back to index 0, the NO option.
     * From any other group it jumps to TEXT_HIGHLIGHT_SIMPLE_YES. Example: 101 goes to 102, then
     * 102 goes to 100.
     */
    public int nextSimpleHighlightOption() {
        if (TextHighlightOptions.highlightSimpleOptions.contains(this.highlight)) {
            int position = TextHighlightOptions.highlightSimpleOptions.indexOf(this.highlight);
            if (position < TextHighlightOptions.highlightSimpleOptions.size() - 1) {
                position++;
            } else {
                position = 0;
            }
            highlight = TextHighlightOptions.highlightSimpleOptions.get(position);
        } else {
            highlight = TextHighlightOptions.TEXT_HIGHLIGHT_SIMPLE_YES;
        }

        return highlight;
    }

    /**
     * Steps the same way over the insta list: 1004 at index 2 moves to 1001, and 1002 at the end
     * wraps to 1000. From another group it starts at TEXT_HIGHLIGHT_INSTA_ROUND_CORNER.
     */
    public int nextInstaHighlightOption() {
        if (TextHighlightOptions.highlightInstaOptions.contains(this.highlight)) {
            int position = TextHighlightOptions.highlightInstaOptions.indexOf(this.highlight);
            if (position < TextHighlightOptions.highlightInstaOptions.size() - 1) {
                position++;
            } else {
                position = 0;
            }
            highlight = TextHighlightOptions.highlightInstaOptions.get(position);
        } else {
            highlight = TextHighlightOptions.TEXT_HIGHLIGHT_INSTA_ROUND_CORNER;
        }

        return highlight;
    }

    /**
     * From another group this lands on TEXT_SHADOW_BLACK, the same as the field default;
     * TEXT_SHADOW_GLOW_HARD wraps to TEXT_SHADOW_NO.
     */
    public int nextShadowOption() {
        if (TextHighlightOptions.shadowInstaOptions.contains(this.highlight)) {
            int position = TextHighlightOptions.shadowInstaOptions.indexOf(this.highlight);
            if (position < TextHighlightOptions.shadowInstaOptions.size() - 1) {
                position++;
            } else {
                position = 0;
            }
            highlight = TextHighlightOptions.shadowInstaOptions.get(position);
        } else {
            highlight = TextHighlightOptions.TEXT_SHADOW_BLACK;
        }

        return highlight;
    }

    /**
     * Entering from another group starts at TEXT_GRADIENT_RED, skipping TEXT_GRADIENT_NO;
     * TEXT_GRADIENT_GRAY wraps to TEXT_GRADIENT_NO.
     */
    public int nextGradientOption() {
        if (TextHighlightOptions.gradientInstaOptions.contains(this.highlight)) {
            int position = TextHighlightOptions.gradientInstaOptions.indexOf(this.highlight);
            if (position < TextHighlightOptions.gradientInstaOptions.size() - 1) {
                position++;
            } else {
                position = 0;
            }
            highlight = TextHighlightOptions.gradientInstaOptions.get(position);
        } else {
            highlight = TextHighlightOptions.TEXT_GRADIENT_RED;
        }

        return highlight;
    }

    /**
     * Accepts any int without checking group membership. getHighlightGroup then treats an unknown
     * code as simple, and each next method treats it as outside its group.
     */
    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }
}
