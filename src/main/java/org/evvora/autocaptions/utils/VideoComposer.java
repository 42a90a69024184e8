/*
 * Re-encodes a video to H.264 with subtitle records burned in, using the m4m MediaComposer. The
 * constructor probes the source with readMediaInfo for bitrate, track formats and frame size, then
 * applies an optional aspect preset chosen through options. start builds a fresh composer and runs
 * prepareComposer, which adds the source and target, sets the video format, sets AAC audio when
 * transcodeAudio is true and attaches the subtitle effect. stop halts the current composer.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import d.h.p.d_2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.m4m.AudioFormat;
import org.m4m.IProgressListener;
import org.m4m.MediaComposer;
import org.m4m.MediaFileInfo;
import org.m4m.VideoFormat;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.FileSegment;
import org.m4m.domain.MediaFormat;

public class VideoComposer {
    protected MediaFileInfo mediaFileInfo = null;
    protected AndroidMediaObjectFactory mediaObjectFactory;
    protected MediaComposer composer;
    protected AudioFormat audioFormat = null;
    protected VideoFormat videoFormat = null;
    protected int segmentIndex = 0;
    protected int width = 0;
    protected int height = 0;
    protected int frameWidth = 0;
    protected int frameHeight = 0;
    private int rotation;
    /**
     * The default in bits per second, replaced by the container bitrate when the metadata reports
     * one.
     */
    private int bitrate = 40 * 1000 * 1000;
    private String inputUri;
    private String outputPath;
    private final Context context;
    private final List<Record> segments;
    /**
     * Read for the size preset and the subtitle color; both values are cast to int.
     */
    private HashMap options;
    private boolean transcodeAudio;
    private IProgressListener progressListener;
    WeakReference<Context> contextRef;


    public VideoComposer(
            Context context,
            String inputUri,
            String outputPath,
            List<Record> segments,
            HashMap options,
            IProgressListener progressListener,
            boolean transcodeAudio
    ) {
        this.context = context;
        contextRef = new WeakReference<>(context);
        this.inputUri = inputUri;
        this.outputPath = outputPath;
        this.segments = segments;
        this.options = options;
        this.progressListener = progressListener;
        this.transcodeAudio = transcodeAudio;
        mediaObjectFactory = new AndroidMediaObjectFactory(contextRef.get().getApplicationContext());
        this.composer = new MediaComposer(this.mediaObjectFactory, progressListener);
        // Runs while segmentIndex is still 0, so width and height first take the source frame
        // size.
        readMediaInfo();

        segmentIndex = (int) options.get(CaptionUtils.sizeKey);
        // Index 0 keeps the source size; a value n above 0 takes preset n - 1, so 2 picks the
        // width and height of the second preset.
        if (segmentIndex > 0) {
            ArrayList<d_2<d_2<Integer, Integer>, String>> presets = CaptionUtils.getAspectPresets(context);

            width = presets.get(segmentIndex-1).a.a;
            height = presets.get(segmentIndex-1).a.b;
        }
    }

    private void addSubtitleEffect() {
        int color = (int) options.get(CaptionUtils.colorKey);
        // The first argument carries the source rotation only when a preset is used; without a
        // preset, prepareComposer passes the rotation to the target file instead.
        int rtn = segmentIndex != 0 ? rotation : 0;
        SubtitleEffect effectSubtitle = new SubtitleEffect(
                rtn, PlatformUtils.getFrameRenderer(),
                segments, color,
                rotation, frameWidth,
                frameHeight, context,
                segmentIndex
        );
        effectSubtitle.setSegment(new FileSegment(0, 0));
        composer.addVideoEffect(effectSubtitle);
    }

    public void stop() {
        composer.stop();
    }


    protected void setAudioFormat() {
        int bitrate = 128000;
        try {
            // A source that cannot report its audio bitrate keeps 128000.
            bitrate = audioFormat.getAudioBitrateInBytes();
        } catch (RuntimeException e) {
            
        }
        // The output is AAC with the source's sample rate, channel count and profile.
        AudioFormat tagretAudioFormat = new AudioFormatAndroid("audio/mp4a-latm", audioFormat.getAudioSampleRateInHz(), audioFormat.getAudioChannelCount());
        tagretAudioFormat.setAudioBitrateInBytes(bitrate);
        tagretAudioFormat.setAudioProfile(audioFormat.getAudioProfile());

        composer.setTargetAudioFormat(tagretAudioFormat);
    }

    /**
     * Needs videoFormat from readMediaInfo, which stays null when the source has no video track or
     * probing failed.
     */
    protected void setVideoFormat() {
        videoFormat.getVideoFrameSize();

        VideoFormatAndroid vf = new VideoFormatAndroid("video/avc", width, height);
        vf.setInteger("width", width);
        vf.setInteger("height", height);

        vf.setVideoFrameSize(width, height);

        // Example: a source reporting 8,000,000 gives 3 * 8,000,000 / 1024 = 23437; the default
        // 40,000,000 gives 117187.
        vf.setVideoBitRateInKBytes(3 * bitrate / 1024);
        vf.setVideoFrameRate(videoFormat.getVideoFrameRate());
        // The frame rate is copied from the source and the I-frame interval is 1.
        vf.setVideoIFrameInterval(1);

        composer.setTargetVideoFormat(vf);
    }

    public int getAudioSampleRate() {
        return audioFormat.getAudioSampleRateInHz();
    }

    public int getAudioChannelCount() {
        return audioFormat.getAudioChannelCount();
    }

    /**
     * Returns channel count first and sample rate second; any failure gives (0, 0).
     */
    public d_2<Integer, Integer> getAudioParams() {
        try {
            MediaFormat rf = mediaFileInfo.getRealFrequencyAndChannelCount();
            int tagretAudioChannelCount = rf.getInteger("channel-count");
            int sampleRateInHz = rf.getInteger("sample-rate");
            return new d_2<>(tagretAudioChannelCount, sampleRateInHz);

        } catch (Exception e) {
            return new d_2<>(0, 0);
        }
    }

    protected boolean readMediaInfo() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            if(inputUri.contains("content://")) {
                parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(Uri.parse(inputUri), "r");
                mediaMetadataRetriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
            }
            else {
                mediaMetadataRetriever.setDataSource(inputUri);
            }
            String tmpBitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (tmpBitrate != null)
                bitrate = Integer.parseInt(tmpBitrate);

            mediaMetadataRetriever.release();
            if (parcelFileDescriptor != null)
                parcelFileDescriptor.close();
        } catch (FileNotFoundException error) {
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        }

        try {
            mediaFileInfo = new MediaFileInfo(new AndroidMediaObjectFactory(this.contextRef.get().getApplicationContext()));
            mediaFileInfo.setUri(new org.m4m.Uri(inputUri));
            mediaFileInfo.getDurationInMicroSec();

            audioFormat = (AudioFormat) mediaFileInfo.getAudioFormat();
            // The video format is read whether or not an audio format exists; true means both
            // tracks were found. Any exception yields false.
            videoFormat = (VideoFormat) mediaFileInfo.getVideoFormat();
            if (videoFormat == null)
                return false;

            frameWidth = videoFormat.getVideoFrameSize().width();
            frameHeight = videoFormat.getVideoFrameSize().height();

            // With no preset, the output keeps the source frame size.
            if (segmentIndex == 0) {
                width = frameWidth;
                height = frameHeight;
            }

            return audioFormat != null;
        } catch (Exception error) {

        }
        return false;
    }

    public int getRotation() {
        return mediaFileInfo.getRotation();
    }


    protected void prepareComposer() throws IOException {
        composer.addSourceFile(new org.m4m.Uri(inputUri));
        // The rotation must be read before the target file is set, since it goes to the target
        // without a preset and to the effect with one.
        rotation = mediaFileInfo.getRotation();
        if (segmentIndex == 0)
            composer.setTargetFile(outputPath, rotation);
        else
            composer.setTargetFile(outputPath);

        setVideoFormat();

        if (transcodeAudio)
            setAudioFormat();

        addSubtitleEffect();
    }

    public void start() throws IOException {
        // Each start makes a new factory and composer, replacing the ones built in the
        // constructor; prepareComposer still relies on the media info read there.
        mediaObjectFactory = new AndroidMediaObjectFactory(contextRef.get().getApplicationContext());
        this.composer = new MediaComposer(this.mediaObjectFactory, this.progressListener);

        prepareComposer();
        composer.start();
    }
}
