/*
 * Wraps one FfmpegPngExporter run: the constructors open the output and build the exporter, start
 * runs it on a new thread and stop cancels it. Rotation and the audio getters read one ffprobe
 * report cached in streams. getChannelsAndSampleRate reads the first audio track with
 * MediaExtractor. The listener is shared with the exporter; this class adds only the start and
 * error calls.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.util.Pair;

import com.antonkarpenko.ffmpegkit.FFmpegKitConfig;
import com.antonkarpenko.ffmpegkit.FFprobeKit;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Burns the captions into the video for the older export screen (TranscodeActivity): the caption
 * exporter (FfmpegPngExporter) run on its own thread, reporting start, progress, completion and
 * errors to a FrameLoader. It writes to the output descriptor, or to a file; withAudio false
 * leaves the audio out (the screen muxes it in afterwards).
 */
public class VideoTranscoder {
    private final Context context;
    private final String videoUri;
    private final FrameLoader listener;
    private final FfmpegPngExporter exporter;
    /**
     * Null until the first stream call; after that, the ffprobe streams array is reused for every
     * later lookup.
     */
    private JSONArray streams;

    /**
     * SneakyThrows rethrows the exporter's checked exceptions without a throws clause.
     */
    @SneakyThrows
    public VideoTranscoder(Context context, String videoUri, ParcelFileDescriptor output, List<Record> records,
                           HashMap options, FrameLoader listener, boolean withAudio) {
        this.context = context;
        this.videoUri = videoUri;
        this.listener = listener;
        exporter = new FfmpegPngExporter(context, videoUri, output, records, options, listener, withAudio);
    }

    public VideoTranscoder(Context context, String videoUri, String outputPath, List<Record> records,
                           HashMap options, FrameLoader listener, boolean withAudio) {
        // openForWrite runs before the main constructor, so the file is created and truncated even
        // if building the exporter then fails.
        this(context, videoUri, openForWrite(outputPath), records, options, listener, withAudio);
    }

    @SneakyThrows
    private static ParcelFileDescriptor openForWrite(String path) {
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
    }

    /**
     * Returns at once. A run ended by stop() reports nothing; a failed one reports its error.
     */
    public void start() {
        // Listener calls run on this worker thread, not the caller's; onMediaStart fires before
        // the export begins.
        new Thread(() -> {
            listener.onMediaStart();
            try {
                exporter.export();
            } catch (CancellationException e) {
                // stopped
            } catch (Exception e) {
                // Any failure other than cancellation reaches onError on the worker thread.
                listener.onError(e);
            }
        }).start();
    }

    public void stop() {
        exporter.cancel();
    }

    public long getDurationUs() {
        return exporter.getDurationUs();
    }

    /**
     * Degrees, from the video stream's rotate tag or its display matrix; 0 when it has neither.
     */
    public int getRotation() throws Exception {
        // With no video stream this is an empty object, so both lookups find nothing and the
        // result is 0.
        JSONObject video = stream("video");
        JSONObject tags = video.optJSONObject("tags");
        if (tags != null && tags.has("rotate")) return tags.optInt("rotate");
        JSONArray sideData = video.optJSONArray("side_data_list");
        for (int i = 0; sideData != null && i < sideData.length(); i++) {
            // The display matrix angle turns the other way: -90 gives (360 + 90) % 360 = 90, and
            // 90 gives 270.
            if (sideData.getJSONObject(i).has("rotation")) return (360 - sideData.getJSONObject(i).optInt("rotation")) % 360;
        }
        return 0;
    }

    public int getAudioSampleRate() throws Exception {
        // optInt turns a missing stream or value into 0.
        return stream("audio").optInt("sample_rate");
    }

    public int getAudioChannelCount() throws Exception {
        return stream("audio").optInt("channels");
    }

    /**
     * The first audio track as the platform's extractor reads it: channel count, then sample rate.
     */
    public Pair<Integer, Integer> getChannelsAndSampleRate() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, Uri.parse(videoUri), null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    return new Pair<>(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }
            }
        } finally {
            // Released on every exit, including the early return from inside the loop.
            extractor.release();
        }
        // Reached only when no track has an audio MIME type.
        throw new IOException("No audio track in " + videoUri);
    }

    /**
     * The first stream of the type in ffprobe's report of the source, read once; empty when none.
     */
    private JSONObject stream(String type) throws Exception {
        if (streams == null) {
            // The SAF parameter lets ffprobe read the content Uri. Only the logs are used here,
            // not a return code.
            String report = FFprobeKit.execute("-v error -print_format json -show_streams "
                    + FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(videoUri))).getAllLogsAsString();
            // The JSON is cut from the first '{' to the last '}' to drop the log text around it.
            // If there is no brace, substring throws before streams is set, so the next call runs
            // ffprobe again.
            streams = new JSONObject(report.substring(report.indexOf('{'), report.lastIndexOf('}') + 1)).getJSONArray("streams");
        }
        for (int i = 0; i < streams.length(); i++) {
            if (type.equals(streams.getJSONObject(i).optString("codec_type"))) return streams.getJSONObject(i);
        }
        return new JSONObject();
    }
}
