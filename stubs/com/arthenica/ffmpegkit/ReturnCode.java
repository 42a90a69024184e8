// Stand-in for ffmpeg-kit's ReturnCode (com.arthenica package of the older callers); see com.antonkarpenko.ffmpegkit.
package com.arthenica.ffmpegkit;

public class ReturnCode extends com.antonkarpenko.ffmpegkit.ReturnCode {
    public ReturnCode(int value) {
        super(value);
    }
}
