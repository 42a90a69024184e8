// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback: called once the ffmpeg run has ended.
package com.antonkarpenko.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
