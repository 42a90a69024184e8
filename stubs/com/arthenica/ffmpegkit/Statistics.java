// Stand-in for ffmpeg-kit's Statistics (com.arthenica package of the older callers); see com.antonkarpenko.ffmpegkit.
package com.arthenica.ffmpegkit;

public class Statistics extends com.antonkarpenko.ffmpegkit.Statistics {
    public Statistics(double time) {
        super(time);
    }
}
