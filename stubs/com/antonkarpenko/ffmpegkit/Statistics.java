// Stand-in for ffmpeg-kit's Statistics: the output time (ms) read from a running Debian ffmpeg's "time=" lines.
package com.antonkarpenko.ffmpegkit;

/**
 * Only the output time is carried here; the library's Statistics also holds frame number, fps,
 * size, bitrate and speed.
 */
public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Statistics{time=" + time + "}";
    }
}
