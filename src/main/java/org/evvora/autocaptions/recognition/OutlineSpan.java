/*
 * An immutable pair of display strings; MediaInfoLoader fills both, using empty strings rather
 * than null.
 */
package org.evvora.autocaptions.recognition;

/**
 * What the mode screen shows of the picked video: its name and its length as text.
 */
public final class OutlineSpan {
    private final String title;
    /**
     * Formatted as minutes and seconds, such as "2:05".
     */
    private final String duration;

    public OutlineSpan(String title, String duration) {
        this.title = title;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    /** Empty when the length is unknown. */
    public String getDuration() {
        return duration;
    }
}
