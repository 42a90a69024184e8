// Stand-in for ffmpeg-kit's FFmpegSession (com.arthenica package of the older callers): one run of Debian's ffmpeg.
package com.arthenica.ffmpegkit;

public class FFmpegSession extends com.antonkarpenko.ffmpegkit.FFmpegSession {
    public FFmpegSession(String command) {
        super(command);
    }

    @Override
    public ReturnCode getReturnCode() {
        com.antonkarpenko.ffmpegkit.ReturnCode returnCode = super.getReturnCode();
        return returnCode == null ? null : new ReturnCode(returnCode.getValue());
    }
}
