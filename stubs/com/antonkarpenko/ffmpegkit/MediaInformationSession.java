// Stand-in for ffmpeg-kit's MediaInformationSession: an ffprobe JSON run, read into MediaInformation.
package com.antonkarpenko.ffmpegkit;

public class MediaInformationSession extends AbstractSession {
    private MediaInformation mediaInformation;

    public MediaInformationSession(String[] arguments) {
        super("ffprobe", arguments);
    }

    @Override
    public void execute() {
        super.execute();
        if (ReturnCode.isSuccess(getReturnCode())) mediaInformation = MediaInformation.from(getAllLogsAsString());
    }

    /** Null when ffprobe failed or printed no JSON. */
    public MediaInformation getMediaInformation() {
        return mediaInformation;
    }
}
