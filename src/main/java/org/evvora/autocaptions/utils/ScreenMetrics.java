/*
 * Returns a frame's pixel area, width times height: 1080 by 1920 gives 2073600.
 */
package org.evvora.autocaptions.utils;

/**
 * Frame measures in pixels.
 */
public final class ScreenMetrics {
    private ScreenMetrics() {
    }

    public static int area(int width, int height) {
        return width * height;
    }
}
