// Stand-in for ffmpeg-kit's FFprobeKit: runs Debian's ffprobe (see AbstractSession).
package com.antonkarpenko.ffmpegkit;

public class FFprobeKit {
    public static FFprobeSession execute(String command) {
        FFprobeSession session = new FFprobeSession(command);
        session.execute();
        return session;
    }

    public static MediaInformationSession getMediaInformation(String path) {
        MediaInformationSession session = new MediaInformationSession(new String[]{"-v", "error", "-hide_banner",
                "-print_format", "json", "-show_format", "-show_streams", "-show_chapters", "-i", path});
        session.execute();
        return session;
    }
}
