/*
 * Immutable pair of pixel dimensions; EditTracker.applyPresetStyles takes it as the frame it
 * places captions in.
 */
package org.evvora.autocaptions.utils;

/**
 * Width and height of a video frame or bitmap in pixels.
 */
public class FrameSize {
    private final int width;
    private final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
