/*
 * Builds size-bar ranges for a text view. Each call makes a new CaptionsTextSize from the frame
 * size for the bounds and reads the current size from the view. resize clamps a size, tests it,
 * applies it and then measures again.
 */
package org.evvora.autocaptions.utils;

/**
 * The text size range of the awesome editor's size bar, in frame pixels, from CaptionsTextSize.
 */
public final class SeekRangeUtils {
    private SeekRangeUtils() {
    }

    /**
     * Immutable snapshot; current is the view's size at measure time and is not clamped to min and
     * max.
     */
    public static class SeekRange {
        private final int min;
        private final int max;
        private final int current;

        public SeekRange(int min, int max, int current) {
            this.min = min;
            this.max = max;
            this.current = current;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getCurrent() {
            return current;
        }
    }

    public static int minValue(int frameWidth, int frameHeight) {
        return new CaptionsTextSize(frameWidth, frameHeight).getMinSize();
    }

    public static SeekRange measure(AwesomeTextView view, int frameWidth, int frameHeight) {
        CaptionsTextSize sizes = new CaptionsTextSize(frameWidth, frameHeight);
        return new SeekRange(sizes.getMinSize(), sizes.getMaxSize(), view.getMyTextSize());
    }

    /**
     * Sets the text size, kept within the range; a size whose text would not fit in the view's
     * height is not taken.
     */
    public static SeekRange resize(AwesomeTextView view, int value, int frameWidth, int frameHeight) {
        SeekRange range = measure(view, frameWidth, frameHeight);
        // With min 20 and max 80, a value of 100 becomes 80 and 5 becomes 20.
        int size = Math.max(range.getMin(), Math.min(range.getMax(), value));
        AwesomeTextView.MeasuredText text = view.measureText(size);
        // A null measure, or a height equal to or above the view's, leaves the size as it was.
        if (text != null && text.getHeight() < view.getHeight()) {
            view.setTextSizeAndOffset(size, view.getCurrentTopY());
        }
        // Measured again so that current shows the size actually in effect, which is unchanged
        // when the size was not taken.
        return measure(view, frameWidth, frameHeight);
    }
}
