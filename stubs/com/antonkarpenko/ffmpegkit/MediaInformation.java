// Stand-in for ffmpeg-kit's MediaInformation: the format and streams of ffprobe's JSON output.
package com.antonkarpenko.ffmpegkit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {
    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    private MediaInformation(JSONObject json) {
        format = json.optJSONObject("format");
        JSONArray array = json.optJSONArray("streams");
        for (int i = 0; array != null && i < array.length(); i++) {
            streams.add(new StreamInformation(array.optJSONObject(i)));
        }
    }

    static MediaInformation from(String output) {
        int start = output.indexOf('{');
        int end = output.lastIndexOf('}');
        if (start < 0 || end < start) return null;
        try {
            return new MediaInformation(new JSONObject(output.substring(start, end + 1)));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Seconds, as ffprobe prints them ("3.000000"); null when unknown. */
    public String getDuration() {
        return format == null ? null : format.optString("duration", null);
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
