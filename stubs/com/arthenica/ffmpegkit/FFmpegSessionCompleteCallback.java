// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback (com.arthenica package of the older callers).
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
