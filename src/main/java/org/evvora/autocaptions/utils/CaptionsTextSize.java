/*
 * Derives caption size limits from a video's frame size. The constructor computes one scale factor
 * against a 1080 by 1920 base and notes whether the frame is portrait, and the getters apply that
 * factor. For 1920 by 1080 the factor is min(1.78, 0.5625) = 0.5625, so the max size is 168 and
 * the min is 33 after truncation.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

public class CaptionsTextSize {
    private final int MIN_TEXT_SIZE = 60;
    private final int MAX_TEXT_SIZE = 300;
    private final int SCALE_BASE_WIDTH = 1080;
    private final int SCALE_BASE_HEIGHT = 1920;
    private int charactersOnHorizontalVideo = 44;
    private int charactersOnVerticalVideo = 22;

    private float scaleFactor = 1;
    private boolean isVerticalVideo = false;

    public CaptionsTextSize(int videoWidth, int videoHeight) {
        scaleFactor = Math.min(videoWidth / (float) SCALE_BASE_WIDTH, videoHeight / (float) SCALE_BASE_HEIGHT);

        // Only a strictly taller frame counts as vertical, so a square video gets the 44-character
        // line length.
        if (videoWidth < videoHeight) {
            isVerticalVideo = true;
        }
    }

    public CaptionsTextSize(int videoWidth, int videoHeight, Context context) {
        this(videoWidth, videoHeight);
    }

    public int getCharactersPerLine() {
        if (isVerticalVideo) {
            return charactersOnVerticalVideo;
        } else {
            return charactersOnHorizontalVideo;
        }
    }

    public int getMaxTextSize() {
        return (int) (MAX_TEXT_SIZE * scaleFactor);
    }

    public int getMinTextSize() {
        return (int) (MIN_TEXT_SIZE * scaleFactor);
    }

    public int getMaxSize() {
        return getMaxTextSize();
    }

    public int getMinSize() {
        return getMinTextSize();
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
}
