// Stand-in for ffmpeg-kit's FFprobeSession: one run of Debian's ffprobe.
package com.antonkarpenko.ffmpegkit;

public class FFprobeSession extends AbstractSession {
    public FFprobeSession(String command) {
        super("ffprobe", command);
    }
}
