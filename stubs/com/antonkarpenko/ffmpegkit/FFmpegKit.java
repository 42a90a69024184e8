// Stand-in for ffmpeg-kit's FFmpegKit: runs Debian's ffmpeg (see AbstractSession).
package com.antonkarpenko.ffmpegkit;

public class FFmpegKit {
    public static FFmpegSession execute(String command) {
        return executeWithArguments(FFmpegKitConfig.parseArguments(command));
    }

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        session.execute();
        return session;
    }

    /** Runs on its own thread; the callback is called there once ffmpeg has ended. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession session = new FFmpegSession(command);
        // A new thread is started per call, where ffmpeg-kit submits async sessions to its shared
        // fixed-size executor.
        new Thread(() -> {
            session.execute();
            if (completeCallback != null) completeCallback.apply(session);
        }).start();
        return session;
    }

    /** Cancels every session that is running; their return code is then ReturnCode.CANCEL. */
    public static void cancel() {
        AbstractSession.cancelAll();
    }
}
