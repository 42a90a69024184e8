// Stand-in for ffmpeg-kit's FFmpegSession: one run of Debian's ffmpeg.
package com.antonkarpenko.ffmpegkit;

public class FFmpegSession extends AbstractSession {
    public FFmpegSession(String command) {
        super("ffmpeg", command);
    }

    public FFmpegSession(String[] arguments) {
        super("ffmpeg", arguments);
    }
}
