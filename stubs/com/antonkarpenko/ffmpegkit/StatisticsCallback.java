// Stand-in for ffmpeg-kit's StatisticsCallback (see FFmpegKitConfig.enableStatisticsCallback).
package com.antonkarpenko.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
