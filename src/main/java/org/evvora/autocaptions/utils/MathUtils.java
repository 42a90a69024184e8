/*
 * Orientation and resolution scaling helpers based on a frame's width and height.
 */
package org.evvora.autocaptions.utils;

/**
 * Frame orientation and the size factor of a frame against a 1080 px short side.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static boolean isPortrait(int width, int height) {
        // A square frame does not count as portrait.
        return height > width;
    }

    /**
     * 1 for 1080x1920 and 1920x1080, 0.5 for 540x960.
     */
    public static float scaleFactor(int width, int height) {
        return Math.min(width, height) / 1080f;
    }
}
