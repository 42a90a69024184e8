// Stand-in for ffmpeg-kit's FFmpegKit (com.arthenica package of the older callers): runs Debian's ffmpeg.
package com.arthenica.ffmpegkit;

public class FFmpegKit {
    /** Runs on its own thread; the callback is called there once ffmpeg has ended. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession session = new FFmpegSession(command);
        new Thread(() -> {
            session.execute();
            if (completeCallback != null) completeCallback.apply(session);
        }).start();
        return session;
    }

    public static void cancel() {
        com.antonkarpenko.ffmpegkit.FFmpegKit.cancel();
    }
}
