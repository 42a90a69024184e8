/*
 * Rescales a record's stroke width, text size and first two position values when the frame size
 * changes. rescale is the only public entry point. It returns early on null input or equal sizes,
 * then derives width, height and area ratios and passes them to three private steps. Each step
 * leaves its value untouched when that value is zero or unset.
 */
package org.evvora.autocaptions.utils;

public abstract class RecordScaler {

    public static void rescale(Record record, FrameSize oldSize, FrameSize newSize) {
        if (record == null || oldSize == null || newSize == null) {
            return;
        }

        // Dimensions below 1 are raised to 1, so the ratios computed below never divide by zero.
        int oldWidth = Math.max(1, oldSize.getWidth());
        int oldHeight = Math.max(1, oldSize.getHeight());
        int newWidth = Math.max(1, newSize.getWidth());
        int newHeight = Math.max(1, newSize.getHeight());

        if (oldWidth == newWidth && oldHeight == newHeight) {
            return;
        }

        float widthScale = newWidth / (float) oldWidth;
        float heightScale = newHeight / (float) oldHeight;
        float areaScale = computeAreaScale(oldWidth, oldHeight, newWidth, newHeight);

        scaleOutline(record, widthScale, newWidth);
        scaleFontSize(record, areaScale);
        scaleMargins(record, widthScale, heightScale, newWidth, newHeight);
    }

    private static void scaleOutline(Record record, float widthScale, int newWidth) {
        float outline = record.getStrokeWidth();
        if (outline <= 0f) {
            return;
        }

        // Example: outline 4 going from width 1080 to 540 becomes 2. The result is kept between 1
        // and the new width.
        record.setStrokeWidth(clamp(outline * widthScale, 1f, newWidth));
    }

    private static void scaleMargins(Record record, float widthScale, float heightScale,
                                     int newWidth, int newHeight) {
        float[] margins = record.getPoints();
        if (!hasNonZero(margins)) {
            return;
        }

        // Works on a copy so the record changes only through setPoints. Entries after index 1 keep
        // their original values.
        float[] scaledMargins = margins.clone();
        if (scaledMargins.length > 0) {
            scaledMargins[0] = clamp(scaledMargins[0] * widthScale, 0f, (float) newWidth);
        }
        if (scaledMargins.length > 1) {
            scaledMargins[1] = clamp(scaledMargins[1] * heightScale, 0f, (float) newHeight);
        }

        record.setPoints(scaledMargins);
    }

    private static void scaleFontSize(Record record, float areaScale) {
        int fontSize = record.getTextSize();
        if (fontSize <= 0) {
            return;
        }

        // Scales by the square root of the area ratio with a floor of 1. Example: if the area
        // quarters, size 40 becomes 20.
        record.setTextSize(Math.max(1, Math.round(fontSize * areaScale)));
    }

    private static float computeAreaScale(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        int oldArea = ScreenMetrics.area(oldWidth, oldHeight);
        int newArea = ScreenMetrics.area(newWidth, newHeight);
        // A non-positive area from ScreenMetrics gives a factor of 1, so the text size stays as it
        // was. The 0.001 floor keeps the factor above zero.
        if (oldArea <= 0 || newArea <= 0) {
            return 1f;
        }

        return Math.max(0.001f, (float) Math.sqrt(newArea / (double) oldArea));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    private static boolean hasNonZero(float[] values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (float value : values) {
            // Values within 0.001 of zero count as unset, so a margin array of near-zero values is
            // not rescaled.
            if (Math.abs(value) > 0.001f) {
                return true;
            }
        }
        return false;
    }
}
