// Stand-in for ffmpeg-kit's StreamInformation: one stream of ffprobe's JSON output.
package com.antonkarpenko.ffmpegkit;

import org.json.JSONObject;

public class StreamInformation {
    private final JSONObject json;

    StreamInformation(JSONObject json) {
        this.json = json;
    }

    /** "video", "audio", "subtitle", ... */
    public String getType() {
        return json == null ? null : json.optString("codec_type", null);
    }
}
