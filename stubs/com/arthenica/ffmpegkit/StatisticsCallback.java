// Stand-in for ffmpeg-kit's StatisticsCallback (com.arthenica package of the older callers).
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
