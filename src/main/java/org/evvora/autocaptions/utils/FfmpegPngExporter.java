/*
 * Burns caption overlays into a video: FFprobe reads the source's size, rotation, frame rate,
 * duration and bitrate, each caption segment is drawn to a PNG, and FFmpeg composites those PNGs
 * over the video in a libx264 encode. The constructor runs the probe and fills the shared fields
 * that every later step reads, so export can only run on an instance whose probe succeeded. export
 * renders the frames and a concat manifest, writes a filter graph, builds the command, and waits
 * on the asynchronous session while polling the cancel flag. It then copies the result to the
 * output descriptor and deletes the work directory. Progress runs from 0 to 0.10 while PNGs render
 * and from 0.10 to 1.0 while encoding.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.util.Pair;

import com.antonkarpenko.ffmpegkit.AbstractSession;
import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.FFmpegKitConfig;
import com.antonkarpenko.ffmpegkit.FFprobeKit;
import com.antonkarpenko.ffmpegkit.ReturnCode;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Triple;

import org.evvora.autocaptions.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class FfmpegPngExporter {

    private final Context context;
    private final String inputUri;
    private final ParcelFileDescriptor outputDescriptor;
    /**
     * Raw list of Record. renderOverlayFrames sorts a copy, so the caller's order is untouched,
     * but the unsorted original is what saveThumbnail receives.
     */
    private final List records;
    /**
     * Raw map read by key: sizeKey holds a 1-based export preset index, where 0 or a missing key
     * keeps the source size, and colorKey may hold an Integer colour used for padding.
     */
    private final HashMap options;
    private final ProgressListener2 progressListener;
    private final boolean withAudio;
    /**
     * Chooses between writing to outputDescriptor and to outputPath; the constructor shown sets it
     * true and outputPath null, so results go to the descriptor.
     */
    private final boolean useDescriptor;
    private final String outputPath;

    /**
     * Stays 0 when ffprobe reports no usable duration; the progress callback and the fallback
     * overlay length both check for a positive value before using it.
     */
    private long durationMs = 0;
    private int rotation = 0;
    private int rawWidth = 0;
    private int rawHeight = 0;
    /**
     * Display size is the raw coded size with width and height swapped for 90 or 270 degree
     * rotations, set in probeSource.
     */
    private int displayWidth = 0;
    private int displayHeight = 0;
    /**
     * Encoded frame size: a preset's size when resolutionIndex is positive, otherwise equal to the
     * display size.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;
    private long sourceBitrate = 0;
    /**
     * After probing this is always inside (0, 240), because readFrameRate falls back to 30.0 when
     * neither rate field parses.
     */
    private double sourceFps = 30.0;
    private int resolutionIndex = 0;
    /**
     * Highest progress step reported so far; -1 lets the first report at step 0 through.
     */
    private int lastProgressStep = -1;

    /**
     * Volatile because cancel() may run on another thread while the export thread and FFmpegKit
     * callback threads read it.
     */
    private volatile boolean cancelled = false;

    private boolean splitMultiLine = false;

    /**
     * Matches a whole log line such as "rotate : 90" (multiline mode) and captures the signed
     * integer.
     */
    private static final Pattern rotateTagPattern = Pattern.compile("(?m)^\\s*rotate\\s*:\\s*(-?\\d+)\\s*$");
    /**
     * Matches "displaymatrix: rotation of -90.00" in any letter case, with "of" optional, and
     * captures the signed decimal angle.
     */
    private static final Pattern displayMatrixPattern = Pattern.compile("displaymatrix:\\s*rotation(?:\\s+of)?\\s*(-?\\d+(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE);

    private boolean highQuality = false;
    /**
     * Inclusive range 18 to 36; remote values outside it fall through to the built-in default.
     */
    private static boolean isValidCrf(long crf) {
        return crf >= 18 && crf <= 36;
    }

    /**
     * Stores the arguments, reads the new-editor and high-quality flags from AppConfig, then
     * probes the source synchronously; a failed probe throws ExportException, so no instance is
     * returned.
     */
    public FfmpegPngExporter(
        Context context,
        String inputUri,
        ParcelFileDescriptor outputDescriptor,
        List records,
        HashMap options,
        ProgressListener2 progressListener,
        boolean withAudio
    ) throws ExportException {
        this.context = context;
        this.inputUri = inputUri;
        this.outputDescriptor = outputDescriptor;
        this.records = records;
        this.options = options;
        this.progressListener = progressListener;
        this.withAudio = withAudio;
        this.useDescriptor = true;
        this.outputPath = null;
        this.splitMultiLine = new AppConfig(context).isNewEditor();
        this.highQuality = new AppConfig(context).isHighQualityExport();
        // Must come after the field assignments above, since probing reads options and context.
        probeSource();
    }

    /**
     * Runs ffprobe with JSON output, fills the size, rotation, fps, duration and bitrate fields,
     * then picks the output size. Any missing JSON, missing video stream or non-positive display
     * size throws through probeError with the ffprobe log summary in the detail.
     */
    private void probeSource() throws ExportException {
        // The SAF parameter lets ffprobe open the content URI through Android's storage framework
        // instead of a file path.
        String ffprobeCmd = "-v error -print_format json -show_streams -show_format " +
            FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(inputUri));

        AbstractSession probe = FFprobeKit.execute(ffprobeCmd);
        ReturnCode returnCode = probe != null ? probe.getReturnCode() : null;
        String output = probe != null ? probe.getAllLogsAsString() : null;

        if (probe == null || !ReturnCode.isSuccess(returnCode)) {
            throw probeError(returnCode, output, "FFprobe execution failed");
        }

        // The JSON comes from the full log text, which can include other lines, so parseJsonObject
        // keeps only the span from the first brace to the last.
        JSONObject root = parseJsonObject(output);
        if (root == null) {
            throw probeError(returnCode, output, "FFprobe output did not contain valid JSON");
        }

        JSONObject format = root.optJSONObject("format");
        JSONObject videoStream = findVideoStream(root.optJSONArray("streams"));
        if (videoStream == null) {
            throw probeError(returnCode, output, "FFprobe output did not contain a video stream");
        }

        durationMs = readDurationMs(format, videoStream);
        rawWidth = readInt(videoStream, "width");
        rawHeight = readInt(videoStream, "height");
        sourceFps = readFrameRate(videoStream);
        rotation = readRotation(videoStream);
        // Only a zero from every JSON field triggers a second, text-mode ffprobe run whose logs
        // are searched for a rotation.
        if (rotation == 0) {
            rotation = readRotationFromLogs();
        }
        // Brings angles into 0..359, so -90 becomes 270 and the swap check below sees it.
        rotation = normalizeRotation(rotation);
        // Example: raw 1920x1080 with rotation 90 gives display 1080x1920.
        if (rotation == 90 || rotation == 270) {
            displayWidth = rawHeight;
            displayHeight = rawWidth;
        } else {
            displayWidth = rawWidth;
            displayHeight = rawHeight;
        }

        if (displayWidth <= 0 || displayHeight <= 0) {
            throw probeError(returnCode, output, "FFprobe did not return valid video dimensions");
        }

        // Runs after the display size is set, because sanitizeBitrate scales its limits from that
        // size.
        sourceBitrate = readBitrate(videoStream, format);
        logDebug(
            "Probe metadata: raw=" + rawWidth + "x" + rawHeight +
            ", rotation=" + rotation +
            ", display=" + displayWidth + "x" + displayHeight +
            ", sourceBitrate=" + sourceBitrate +
            ", sourceFps=" + formatFps(sourceFps)
        );

        // A positive index n selects preset n-1; 0 or a missing key keeps the display size.
        int resolutionIndex = options != null && options.containsKey(MediaHelper.sizeKey)
            ? (int) options.get(MediaHelper.sizeKey)
            : 0;
        this.resolutionIndex = resolutionIndex;

        if (resolutionIndex > 0) {
            ArrayList presets = MediaHelper.getExportPresets(context);
            // Each preset is a Pair whose first member is a Triple; its first two values are used
            // as width and height. Example: index 2 reads presets.get(1).
            outputWidth = (Integer) ((Triple) ((Pair) presets.get(resolutionIndex - 1)).first).getFirst();
            outputHeight = (Integer) ((Triple) ((Pair) presets.get(resolutionIndex - 1)).first).getSecond();
        } else {
            outputWidth = displayWidth;
            outputHeight = displayHeight;
        }
    }

    /**
     * Converts the probed milliseconds to microseconds; returns 0 when duration was unknown.
     */
    public long getDurationUs() {
        return durationMs * 1000;
    }

    /**
     * Blocks the calling thread until FFmpeg finishes, fails or is cancelled, rethrowing any error
     * from the async callback here. Throws CancellationException on cancel or interrupt,
     * ExportException for probe, PNG, encode or write failures.
     */
    public void export() throws Exception {
        CacheDirs cacheDirs = new CacheDirs(context);
        // A fresh work directory holds PNGs, the manifest, the filter script and the encoded MP4;
        // the outer finally deletes it on every path.
        File cacheDir = cacheDirs.createWorkDir();
        File outputFile = new File(cacheDir, "ffmpeg_output.mp4");
        // Shared between the async callback and the outer catch so storage diagnostics are logged
        // at most once per export.
        AtomicBoolean diagnosticsLogged = new AtomicBoolean(false);

        try {
            checkCancelled();
            // Reset so a repeated export reports progress again from the start.
            lastProgressStep = -1;
            reportProgress(0, 1);

            ConcatPlan plan = renderOverlayFrames(cacheDir);
            checkCancelled();
            File overlayConcatFile = plan.file;
            File filterScriptFile;
            try {
                filterScriptFile = writeFilterScript(cacheDir);
            } catch (IOException e) {
                throw pngError("Failed to create FFmpeg filter script", e);
            }

            checkCancelled();
            String inputPath = FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(inputUri));
            String outputPath = outputFile.getAbsolutePath();

            // Preset and CRF come from Remote Config, with defaults that depend on highQuality.
            String preset = readPreset();
            int crf = readCrf();
            long targetBitrate = 0;
            long targetBufsize = 0;
            // High quality encodes by CRF only; otherwise a bitrate cap is added with a buffer of
            // twice the target and at least 1,000,000. Example: target 3,000,000 gives bufsize
            // 6,000,000.
            if (!highQuality) {
                targetBitrate = computeTargetBitrate();
                targetBufsize = Math.max(targetBitrate * 2L, 1000L * 1000L);
            }
            logDebug(
                "Encoding params: preset=" + preset +
                ", crf=" + crf +
                ", highQualityExport=" + highQuality +
                ", sourceBitrate=" + sourceBitrate +
                ", sourceFps=" + formatFps(sourceFps) +
                ", targetBitrate=" + (highQuality ? "crf-only" : String.valueOf(targetBitrate)) +
                ", input=" + displayWidth + "x" + displayHeight +
                ", output=" + outputWidth + "x" + outputHeight
            );

            // Input 0 is the source video, input 1 the PNG sequence read by the concat demuxer;
            // -safe 0 is needed because the manifest uses absolute paths, and the filter script
            // produces the [vout] label mapped here.
            StringBuilder commandBuilder = new StringBuilder()
                .append("-i ").append(inputPath).append(" ")
                .append("-f concat ")
                .append("-safe 0 ")
                .append("-i ").append(overlayConcatFile.getAbsolutePath()).append(" ")
                .append("-filter_complex_script ").append(filterScriptFile.getAbsolutePath()).append(" ")
                .append("-map [vout] ");

            // Neither branch ends with a space because the append below adds one before the video
            // options.
            if (!withAudio) {
                commandBuilder.append("-an");
            } else {
                // The trailing "?" makes the audio map optional, so a source without audio still
                // encodes.
                commandBuilder.append("-map 0:a? ");
                commandBuilder.append("-c:a aac -b:a 128k");
            }
            commandBuilder.append(" ")
                .append("-c:v libx264 ")
                .append("-preset ").append(preset).append(" ")
                .append("-crf ").append(crf);
            if (!highQuality) {
                commandBuilder.append(" ")
                    .append("-b:v ").append(targetBitrate).append(" ")
                    .append("-maxrate ").append(targetBitrate).append(" ")
                    .append("-bufsize ").append(targetBufsize);
            }
            // yuv420p keeps the H.264 output widely playable; -y overwrites any existing file in
            // the work directory.
            commandBuilder
                .append(" ")
                .append("-pix_fmt yuv420p ")
                .append("-y ")
                .append(outputPath);

            String command = commandBuilder.toString();
            logDebug("Overlay concat: " + overlayConcatFile.getAbsolutePath());
            logDebug("Filter script: " + filterScriptFile.getAbsolutePath());
            logDebug("FFmpeg command: " + command);

            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference<Throwable> error = new AtomicReference<>();

            // Maps encoded time over duration onto 0.10..1.0. Example: durationMs 20000 and time
            // 5000 give 0.10 + 0.25 * 0.90 = 0.325. This callback is global to FFmpegKitConfig and
            // does not check the cancelled flag.
            FFmpegKitConfig.enableStatisticsCallback(statistics -> {
                if (durationMs > 0) {
                    float progress = 0.10f + Math.min((float) statistics.getTime() / durationMs, 1f) * 0.90f;
                    progressListener.onProgress(Math.min(progress, 1f));
                }
            });

            // Runs on an FFmpegKit thread. Success copies the MP4 to the destination and calls
            // onComplete; cancel yields a CancellationException; other failures build encodeError
            // from the session logs. Every path ends in the finally, so the waiting thread is
            // always released.
            FFmpegKit.executeAsync(command, session -> {
                ReturnCode rc = session.getReturnCode();
                try {
                    if (ReturnCode.isSuccess(rc)) {
                        try {
                            // A cancel here throws CancellationException, which the catch below
                            // stores without logging diagnostics.
                            checkCancelled();
                            if (useDescriptor) {
                                copyToDescriptor(outputFile, outputDescriptor);
                            } else {
                                copyFile(outputFile, new File(this.outputPath));
                            }
                        } catch (IOException e) {
                            if (diagnosticsLogged.compareAndSet(false, true)) {
                                StorageDiagnostics.logTranscodeDiagnostics(
                                    context,
                                    "output_write_failure",
                                    cacheDir,
                                    outputFile,
                                    e
                                );
                            }
                            error.set(writeError(e));
                            return;
                        }
                        checkCancelled();
                        progressListener.onComplete();
                    } else if (ReturnCode.isCancel(rc) || cancelled) {
                        error.set(new CancellationException("FFmpeg cancelled"));
                    } else {
                        if (!ReturnCode.isCancel(rc) && diagnosticsLogged.compareAndSet(false, true)) {
                            StorageDiagnostics.logTranscodeDiagnostics(
                                context,
                                "ffmpeg_failure",
                                cacheDir,
                                outputFile,
                                null
                            );
                        }
                        error.set(encodeError(rc, session.getLogsAsString()));
                    }
                } catch (Throwable t) {
                    if (!(t instanceof CancellationException) && diagnosticsLogged.compareAndSet(false, true)) {
                        StorageDiagnostics.logTranscodeDiagnostics(
                            context,
                            "transcode_async_failure",
                            cacheDir,
                            outputFile,
                            t
                        );
                    }
                    error.set(t);
                } finally {
                    latch.countDown();
                }
            });

            // Polls every 250 ms so a cancel or interrupt on this thread ends the wait with
            // CancellationException even before the callback fires.
            while (!latch.await(250, TimeUnit.MILLISECONDS)) {
                checkCancelled();
            }

            // Rethrows the callback's error on the caller's thread; non-Exception throwables are
            // wrapped in RuntimeException.
            Throwable thrown = error.get();
            if (thrown != null) {
                if (thrown instanceof CancellationException) {
                    throw (CancellationException) thrown;
                } else if (thrown instanceof Exception) {
                    throw (Exception) thrown;
                } else {
                    throw new RuntimeException(thrown);
                }
            }

        } catch (InterruptedException e) {
            // Restores the interrupt status, stops FFmpeg and reports the interruption as a
            // cancellation.
            Thread.currentThread().interrupt();
            cancel();
            throw new CancellationException("Interrupted while waiting for FFmpeg");
        } catch (Exception e) {
            // Cancellation is not a storage problem, so it skips diagnostics; other errors log
            // only if the callback has not already logged.
            if (!(e instanceof CancellationException) && diagnosticsLogged.compareAndSet(false, true)) {
                StorageDiagnostics.logTranscodeDiagnostics(
                    context,
                    "transcode_failure",
                    cacheDir,
                    outputFile,
                    e
                );
            }
            throw e;
        } finally {
            // Deletes the work directory, including the encoded MP4, on success, failure and
            // cancel alike.
            CacheDirs.deleteDir(cacheDir);
        }
    }

    /**
     * Renders a PNG per caption segment and writes a concat demuxer file for FFmpeg.
     *
     * <p>Each caption PNG is held for its full segment duration, and a transparent PNG
     * covers any uncovered time (gaps and trailing time).</p>
     *
     * @param cacheDir temporary working directory for frames and concat manifest
     * @return file handle for FFmpeg {@code -f concat}
     */
    private ConcatPlan renderOverlayFrames(File cacheDir) throws ExportException {
        checkCancelled();
        File overlayDir = new File(cacheDir, "frames");
        if (!overlayDir.exists() && !overlayDir.mkdirs()) {
            throw pngError("Cannot create frames dir: " + overlayDir.getAbsolutePath(), null);
        }

        // A new ARGB_8888 bitmap is fully transparent; it is sized to the output, with each side
        // at least 1, and writePng recycles it after saving.
        File transparentPng = new File(overlayDir, "transparent.png");
        try {
            writePng(
                Bitmap.createBitmap(Math.max(1, outputWidth), Math.max(1, outputHeight), Bitmap.Config.ARGB_8888),
                transparentPng
            );
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable e) {
            throw pngError("Failed to create transparent overlay PNG", e);
        }

        // When resolutionIndex is 0 the output size equals the display size, so both branches
        // render at the output size.
        int renderTargetWidth = resolutionIndex > 0 ? outputWidth : displayWidth;
        int renderTargetHeight = resolutionIndex > 0 ? outputHeight : displayHeight;
        SubtitleRenderer renderer = new SubtitleRenderer(
            null, 0, renderTargetWidth, renderTargetHeight, context, resolutionIndex
        );

        // Copying lets the sort leave the caller's list alone; a null list becomes an empty one.
        List<Record> sortedRecords = new ArrayList<>();
        if (records != null) {
            sortedRecords.addAll(records);
        }
        sortedRecords.sort(Comparator.comparingDouble(Record::getStart));
        List<CaptionSegment> segments = buildSegments(sortedRecords);

        int total = segments.size();

        List<ConcatEntry> entries = new ArrayList<>();
        // Overlay length is the video duration, or the latest record end when ffprobe gave no
        // duration.
        double fallbackDurationSec = durationMs > 0 ? durationMs / 1000.0 : maxDuration(sortedRecords);
        double cursorSec = 0.0;
        int segmentIndex = 0;
        for (int i = 0; i < total; i++) {
            checkCancelled();
            CaptionSegment segment = segments.get(i);
            // Fills a gap before the segment with the transparent PNG. Example: cursor at 2.0 and
            // segment start 3.5 add a 1.5 second transparent entry.
            if (segment.startSec > cursorSec) {
                entries.add(new ConcatEntry(transparentPng, segment.startSec - cursorSec));
            }

            // Only the first rendered segment also produces the thumbnail.
            boolean includeThumbnail = segmentIndex == 0;
            // Zero-padded five-digit names such as caption_00000.png keep the files distinct per
            // segment.
            File segmentPng = new File(overlayDir, String.format(Locale.US, "caption_%05d.png", segmentIndex++));
            try {
                // Renders at the segment's midpoint in microseconds, so each piece of a split
                // record is drawn at its own time.
                Bitmap frame = renderer.render(
                    segment.record,
                    Math.max(1, outputWidth),
                    Math.max(1, outputHeight),
                    segment.midpointUs
                );
                writePng(frame, segmentPng);
                if (includeThumbnail) {
                    CaptionFrameWriter.saveThumbnail(
                        segmentPng,
                        segment.record,
                        records,
                        options,
                        displayWidth,
                        displayHeight,
                        outputWidth,
                        outputHeight,
                        resolutionIndex,
                        withAudio,
                        splitMultiLine
                    );
                }
            } catch (CancellationException e) {
                throw e;
            } catch (Throwable e) {
                throw pngError("Failed to create caption PNG: " + segmentPng.getName(), e);
            }
            // Each caption PNG is held for its whole segment, and the cursor moves to the segment
            // end for the next gap check.
            entries.add(new ConcatEntry(segmentPng, segment.endSec - segment.startSec));
            cursorSec = segment.endSec;
            // Maps finished segments onto the 0..0.10 progress band.
            reportProgress(i + 1, total);
        }

        // With no captions, one transparent entry covers the video, or 1 second when no duration
        // is known; otherwise a trailing transparent entry runs to the end.
        if (entries.isEmpty()) {
            entries.add(new ConcatEntry(transparentPng, fallbackDurationSec > 0 ? fallbackDurationSec : 1.0));
        } else if (fallbackDurationSec > cursorSec) {
            entries.add(new ConcatEntry(transparentPng, fallbackDurationSec - cursorSec));
        }

        File overlayConcatFile = new File(cacheDir, "overlay.ffconcat");
        try {
            writeConcatFile(overlayConcatFile, entries);
        } catch (IOException e) {
            throw pngError("Failed to write overlay concat file", e);
        }

        // Forces the 0.10 mark even when no segments were rendered.
        reportProgress(total, total);
        return new ConcatPlan(overlayConcatFile);
    }

    /**
     * Sets the flag before calling FFmpegKit.cancel() with no session id, which cancels every
     * running FFmpegKit session, not only this export's.
     */
    public void cancel() {
        cancelled = true;
        FFmpegKit.cancel();
    }

    /**
     * Holds the concat manifest that renderOverlayFrames returns.
     */
    private static class ConcatPlan {
        final File file;

        ConcatPlan(File file) {
            this.file = file;
        }
    }

    /**
     * One span of the overlay timeline showing one record; split records produce several spans
     * that share a record.
     */
    private static class CaptionSegment {
        final Record record;
        final double startSec;
        final double endSec;
        final long midpointUs;

        CaptionSegment(Record record, double startSec, double endSec) {
            this.record = record;
            this.startSec = startSec;
            this.endSec = endSec;
            // Example: 1.0 to 2.0 seconds gives 1,500,000 microseconds; results are clamped at 0.
            this.midpointUs = Math.max(0L, Math.round(((startSec + endSec) / 2.0) * 1_000_000L));
        }
    }

    /**
     * One manifest line pair: the PNG to show and how long to hold it.
     */
    private static class ConcatEntry {
        final File file;
        final double durationSec;

        ConcatEntry(File file, double durationSec) {
            this.file = file;
            this.durationSec = durationSec;
        }
    }

    /**
     * Stage is a short tag (ffprobe, ffmpeg, png_generation, output_write), the message is a
     * localized user-facing string, and the detail is technical text capped at 700 characters.
     */
    public static class ExportException extends Exception {
        private final String stage;
        private final String detail;

        ExportException(String stage, String message, String detail) {
            super(message);
            this.stage = stage;
            this.detail = detail;
        }

        ExportException(String stage, String message, String detail, Throwable cause) {
            super(message, cause);
            this.stage = stage;
            this.detail = detail;
        }

        public String getStage() {
            return stage;
        }

        public String getDetail() {
            return detail;
        }
    }

    // Debug logging is disabled; messages are discarded.
    private void logDebug(String message) {}

    /**
     * Returns null for null, blank or unparseable text instead of throwing, so probeSource can
     * report one clear error.
     */
    private JSONObject parseJsonObject(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return null;
        try {
            return new JSONObject(extractJsonBraces(trimmed));
        } catch (Exception e) {
            logDebug("Failed to parse ffprobe json: " + trimmed);
            return null;
        }
    }

    /**
     * Example: "warning\n{...}\n" becomes "{...}"; text without a brace pair is returned as is.
     */
    private String extractJsonBraces(String raw) {
        int start = raw.indexOf('{');
        int end = raw.lastIndexOf('}');
        if (start >= 0 && end > start) {
            return raw.substring(start, end + 1);
        }
        return raw;
    }

    /**
     * Returns the first stream whose codec_type is video in any case, or null when there is none.
     */
    private JSONObject findVideoStream(JSONArray streams) {
        if (streams == null) return null;
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            if ("video".equalsIgnoreCase(readString(stream, "codec_type"))) {
                return stream;
            }
        }
        return null;
    }

    /**
     * Example: "-90.00" gives -90; null, "N/A" or unparseable text gives 0.
     */
    private int toRoundedInt(Object value) {
        double parsed = parseDoubleOrZero(value);
        if (parsed == 0) return 0;
        return (int) Math.round(parsed);
    }

    /**
     * Prefers the container duration and falls back to the stream's. Example: "12.345" seconds
     * becomes 12345 ms; a missing or non-positive value gives 0.
     */
    private long readDurationMs(JSONObject format, JSONObject stream) {
        String secondsRaw = readString(format, "duration");
        double seconds = parseDoubleOrZero(secondsRaw);
        if (seconds <= 0) {
            seconds = parseDoubleOrZero(readString(stream, "duration"));
        }
        if (seconds <= 0) return 0;
        return Math.round(seconds * 1000d);
    }

    /**
     * Absent keys give 0; optInt also gives the default 0 when the value is not numeric.
     */
    private int readInt(JSONObject object, String key) {
        if (object == null || key == null || !object.has(key)) return 0;
        try {
            return object.optInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Numbers and other values come back as trimmed text; JSON null and missing keys give null.
     */
    private String readString(JSONObject object, String key) {
        if (object == null || key == null || !object.has(key)) return null;
        try {
            Object value = object.opt(key);
            if (value == null || JSONObject.NULL.equals(value)) return null;
            String s = value.toString();
            return s != null ? s.trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ffprobe writes "N/A" for unknown values, so that and blank text map to 0 like parse errors.
     */
    private double parseDoubleOrZero(Object value) {
        if (value == null) return 0;
        try {
            String str = value.toString().trim();
            if (str.isEmpty() || "N/A".equalsIgnoreCase(str)) return 0;
            return Double.parseDouble(str);
        } catch (Exception e) {
            return 0;
        }
    }

    private long parseLongOrZero(Object value) {
        if (value == null) return 0;
        try {
            String str = value.toString().trim();
            if (str.isEmpty() || "N/A".equalsIgnoreCase(str)) return 0;
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Handles ffprobe's fraction form. Example: "30000/1001" gives about 29.97; "0/0" gives 0, as
     * does any rate outside (0, 240).
     */
    private double parseFrameRate(String value) {
        if (value == null) return 0;
        try {
            String str = value.trim();
            if (str.isEmpty()) return 0;
            if (str.contains("/")) {
                String[] parts = str.split("/", 2);
                double numerator = Double.parseDouble(parts[0]);
                double denominator = Double.parseDouble(parts[1]);
                if (denominator != 0) {
                    double fps = numerator / denominator;
                    return fps > 0 && fps < 240 ? fps : 0;
                }
                return 0;
            }
            double fps = Double.parseDouble(str);
            return fps > 0 && fps < 240 ? fps : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Read-failure phrases map to the metadata message; other logs go through pickErrorMessage
     * with the generic export message as fallback.
     */
    private String friendlyProbeError(String raw) {
        if (containsIgnoreCase(raw, "No such file or directory")
            || containsIgnoreCase(raw, "Error opening input")
            || containsIgnoreCase(raw, "Invalid data found when processing input")) {
            return context.getString(R.string.video_metadata_read_failed);
        }
        return pickErrorMessage(raw, context.getString(R.string.video_export_failed));
    }

    /**
     * Flattens line breaks to spaces. Example: maxLen 700 keeps 697 characters and adds "...".
     */
    private String truncate(String value, int maxLen) {
        if (value == null) return "";
        String v = value.trim().replace('\n', ' ').replace('\r', ' ');
        if (v.length() <= maxLen) return v;
        return v.substring(0, Math.max(0, maxLen - 3)) + "...";
    }

    /**
     * Scans from the last line backward and returns the latest line holding an error-like keyword,
     * else the last non-empty line, capped at 700 characters.
     */
    private String summarizeLogs(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "";
        String[] lines = raw.split("\\r?\\n");
        String lastNonEmpty = "";
        for (int i = lines.length - 1; i >= 0; i--) {
            String line = lines[i] != null ? lines[i].trim() : "";
            if (line.isEmpty()) continue;
            if (lastNonEmpty.isEmpty()) {
                lastNonEmpty = line;
            }
            String lower = line.toLowerCase(Locale.US);
            if (lower.contains("error")
                || lower.contains("failed")
                || lower.contains("invalid")
                || lower.contains("permission")
                || lower.contains("no space")
                || lower.contains("unable")
                || lower.contains("cannot")
                || lower.contains("no such file")) {
                return truncate(line, 700);
            }
        }
        return truncate(lastNonEmpty, 700);
    }

    /**
     * Builds text such as "ffprobe rc=1 reason=... summary=...", omitting absent parts and capping
     * the whole at 700 characters.
     */
    private String buildErrorMessage(String stage, ReturnCode returnCode, String logs, String fallbackReason) {
        StringBuilder sb = new StringBuilder(stage);
        if (returnCode != null) {
            sb.append(" rc=").append(returnCode);
        }
        if (fallbackReason != null && !fallbackReason.trim().isEmpty()) {
            sb.append(" reason=").append(fallbackReason.trim());
        }
        String summary = summarizeLogs(logs);
        if (!summary.isEmpty()) {
            sb.append(" summary=").append(summary);
        }
        return truncate(sb.toString(), 700);
    }

    private ExportException probeError(ReturnCode returnCode, String logs, String fallbackReason) {
        String detail = buildErrorMessage("ffprobe", returnCode, logs, fallbackReason);
        return new ExportException("ffprobe", context.getString(R.string.video_metadata_read_failed), detail);
    }

    private ExportException encodeError(ReturnCode returnCode, String logs) {
        String message = friendlyProbeError(logs);
        String detail = buildErrorMessage("ffmpeg", returnCode, logs, "FFmpeg execution failed");
        return new ExportException("ffmpeg", message, detail);
    }

    /**
     * The cause text picks the user message and is appended to the stage text in the detail,
     * separated by " | ".
     */
    private ExportException pngError(String stage, Throwable cause) {
        String causeMessage = cause != null ? cause.toString() : "";
        String message = pickErrorMessage(causeMessage, context.getString(R.string.subtitle_overlay_prepare_failed));
        String detail = truncate(stage + (causeMessage.isEmpty() ? "" : (" | " + causeMessage)), 700);
        return new ExportException("png_generation", message, detail, cause);
    }

    private ExportException writeError(IOException e) {
        String rawMessage = e != null ? e.toString() : "";
        String message = pickErrorMessage(rawMessage, context.getString(R.string.video_output_write_failed));
        String detail = truncate(
            "Failed to write exported video: " + (e != null ? e.toString() : "unknown error"),
            700
        );
        return new ExportException("output_write", message, detail, e);
    }

    /**
     * Storage-full and permission-like phrases choose specific resource strings; anything else
     * returns the fallback.
     */
    private String pickErrorMessage(String raw, String fallback) {
        if (containsIgnoreCase(raw, "No space left on device")) {
            return context.getString(R.string.unexpected_ffmpeg_crash);
        }
        if (containsIgnoreCase(raw, "Permission denied")
            || containsIgnoreCase(raw, "Operation not permitted")
            || containsIgnoreCase(raw, "Read-only file system")) {
            return context.getString(R.string.video_output_write_failed);
        }
        return fallback;
    }

    private boolean containsIgnoreCase(String haystack, String needle) {
        return haystack != null
            && needle != null
            && haystack.toLowerCase(Locale.US).contains(needle.toLowerCase(Locale.US));
    }

    private String formatFps(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Quantizes the 0..0.10 band into steps 0 to 10 and only reports strictly higher steps.
     * Example: total 20, current 3 gives progress 0.015 and step 2. Nothing is reported after
     * cancel.
     */
    private void reportProgress(int current, int total) {
        if (cancelled) return;
        int safeTotal = Math.max(total, 1);
        int safeCurrent = Math.min(Math.max(current, 0), safeTotal);
        float progress = safeCurrent * 0.10f / safeTotal;
        int progressStep = Math.min(10, Math.round((progress / 0.10f) * 10f));
        if (progressStep <= lastProgressStep) return;
        lastProgressStep = progressStep;
        progressListener.onProgress(progress);
    }

    /**
     * Thread interruption counts as cancellation too, so interrupted workers stop at the next
     * check.
     */
    private void checkCancelled() {
        if (cancelled || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("FFMPEGWithPNGs cancelled");
        }
    }

    /**
     * Example: -90 gives 270 and 450 gives 90.
     */
    private int normalizeRotation(int value) {
        int normalized = value % 360;
        return normalized < 0 ? normalized + 360 : normalized;
    }

    /**
     * Checks the stream's rotation field, then the rotate tag, then each side-data entry,
     * returning the first non-zero value.
     */
    private int readRotation(JSONObject stream) {
        int rotation = toRoundedInt(readString(stream, "rotation"));
        if (rotation != 0) return rotation;

        JSONObject tags = stream != null ? stream.optJSONObject("tags") : null;
        rotation = toRoundedInt(readString(tags, "rotate"));
        if (rotation != 0) return rotation;

        JSONArray sideData = stream != null ? stream.optJSONArray("side_data_list") : null;
        if (sideData != null) {
            for (int i = 0; i < sideData.length(); i++) {
                JSONObject entry = sideData.optJSONObject(i);
                rotation = toRoundedInt(entry != null ? entry.opt("rotation") : null);
                if (rotation != 0) return rotation;
            }
        }
        return 0;
    }

    /**
     * Runs ffprobe again without JSON output so stream details appear as log text, then tries the
     * rotate tag line before the display matrix. Returns 0 when neither yields a non-zero angle.
     */
    private int readRotationFromLogs() {
        String command = "-hide_banner " +
            FFmpegKitConfig.getSafParameterForRead(context, Uri.parse(inputUri));
        AbstractSession probe = FFprobeKit.execute(command);
        String logs = probe != null ? probe.getAllLogsAsString() : null;
        logDebug("Rotation from side data: " + logs);
        if (logs == null || logs.trim().isEmpty()) {
            return 0;
        }

        Matcher rotateMatcher = rotateTagPattern.matcher(logs);
        if (rotateMatcher.find()) {
            int rotation = toRoundedInt(rotateMatcher.group(1));
            if (rotation != 0) {
                logDebug("Rotation fallback from rotate tag: " + rotation);
                return rotation;
            }
        }

        Matcher matrixMatcher = displayMatrixPattern.matcher(logs);
        if (matrixMatcher.find()) {
            int rotation = toRoundedInt(matrixMatcher.group(1));
            if (rotation != 0) {
                logDebug("Rotation fallback from displaymatrix: " + rotation);
                return rotation;
            }
        }
        return 0;
    }

    /**
     * Prefers the average frame rate over r_frame_rate and falls back to 30.0.
     */
    private double readFrameRate(JSONObject stream) {
        double avg = parseFrameRate(readString(stream, "avg_frame_rate"));
        if (avg > 0) return avg;
        double reported = parseFrameRate(readString(stream, "r_frame_rate"));
        if (reported > 0) return reported;
        return 30.0;
    }

    /**
     * Prefers the stream bitrate over the container's, checking either against the frame size;
     * with neither present it returns 2,500,000 without that check.
     */
    private long readBitrate(JSONObject stream, JSONObject format) {
        double fps = sourceFps > 0 ? sourceFps : readFrameRate(stream);
        long streamBitrate = parseLongOrZero(readString(stream, "bit_rate"));
        if (streamBitrate > 0) {
            return sanitizeBitrate(streamBitrate, fps, "stream.bit_rate");
        }
        long formatBitrate = parseLongOrZero(readString(format, "bit_rate"));
        if (formatBitrate > 0) {
            return sanitizeBitrate(formatBitrate, fps, "format.bit_rate");
        }
        return 2_500_000L;
    }

    /**
     * Rejects values outside a quarter to eight times the size-based floor, with hard limits of
     * 250,000 and 4,000,000. Example: 1920x1080 at 30 fps gives floor 5,184,000, allowed 1,296,000
     * to 41,472,000; a reported 100,000 is replaced by 5,184,000.
     */
    private long sanitizeBitrate(long bitrate, double fps, String source) {
        int width = displayWidth > 0 ? displayWidth : rawWidth;
        int height = displayHeight > 0 ? displayHeight : rawHeight;
        long reasonableBitrate = computeBitrateFloor(width, height, fps);
        long minAllowed = Math.max(reasonableBitrate / 4L, 250_000L);
        long maxAllowed = Math.max(reasonableBitrate * 8L, 4_000_000L);
        if (bitrate < minAllowed || bitrate > maxAllowed) {
            logDebug(
                "Rejecting suspicious source bitrate from " + source +
                    ": bitrate=" + bitrate +
                    ", minAllowed=" + minAllowed +
                    ", maxAllowed=" + maxAllowed +
                    ", fallback=" + reasonableBitrate
            );
            return reasonableBitrate;
        }
        return bitrate;
    }

    /**
     * Adds 10% headroom to the source rate, then clamps between the output floor and three times
     * it. Example: source 5,000,000 and output 1280x720 at 30 fps give floor 2,304,000 and a final
     * 5,500,000; source 20,000,000 is capped at 6,912,000.
     */
    private long computeTargetBitrate() {
        long source = sourceBitrate > 0
            ? sourceBitrate
            : computeBitrateFloor(displayWidth, displayHeight, sourceFps);
        long headroomTarget = Math.round(source * 1.10);
        long reasonableFloor = computeBitrateFloor(outputWidth, outputHeight, sourceFps);
        long maxReasonable = reasonableFloor * 3L;
        long finalBitrate = Math.min(Math.max(headroomTarget, reasonableFloor), maxReasonable);
        logDebug(
            "Bitrate clamp: saneSource=" + source +
                ", headroomTarget=" + headroomTarget +
                ", minReasonable=" + reasonableFloor +
                ", maxReasonable=" + maxReasonable +
                ", final=" + finalBitrate
        );
        return finalBitrate;
    }

    /**
     * Scales 2.5 Mbit/s per megapixel at 30 fps by the actual rate, using 30 fps when the rate is
     * outside (1, 240), with a floor of 500,000.
     */
    private long computeBitrateFloor(int width, int height, double fps) {
        int safeWidth = Math.max(width, 1);
        int safeHeight = Math.max(height, 1);
        double safeFps = fps > 1 && fps < 240 ? fps : 30.0;
        double megapixelsPerSec = ((safeWidth * safeHeight) / 1_000_000.0) * (safeFps / 30.0);
        double bitsPerSecond = megapixelsPerSec * 2.5 * 1_000_000.0;
        return Math.max(Math.round(bitsPerSecond), 500_000L);
    }

    /**
     * Tries the Remote Config value as a number, then as text; values outside 18..36 or failures
     * give 18 for high quality, 23 otherwise.
     */
    private int readCrf() {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        // Try Long first
        try {
            long v = rc.getLong("ffmpeg_crf");
            if (isValidCrf(v)) return (int) v;
        } catch (Exception ignored) {}

        // Try String fallback
        try {
            String raw = rc.getString("ffmpeg_crf");
            if (raw != null) {
                int v = Integer.parseInt(raw.trim());
                if (isValidCrf(v)) return v;
            }
        } catch (Exception ignored) {}
        return highQuality ? 18 : 23;
    }

    /**
     * Accepts only the listed x264 preset names in any case and spacing; anything else gives
     * medium for high quality, faster otherwise.
     */
    private String readPreset() {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        String fallback = "faster";
        String presetValue = null;
        try {
            presetValue = rc.getString("ffmpeg_preset");
        } catch (Exception ignored) {}
        if (presetValue != null) {
            String normalized = presetValue.trim().toLowerCase(Locale.US);
            switch (normalized) {
                case "ultrafast":
                case "superfast":
                case "veryfast":
                case "faster":
                case "fast":
                case "medium":
                case "slow":
                case "slower":
                case "veryslow":
                    return normalized;
                default:
                    break;
            }
        }
        return highQuality ? "medium" : fallback;
    }

    /**
     * Splits only type-1 records with non-empty sub-records, and only when the split flag or
     * RecordChecks asks for it.
     */
    private boolean shouldSplit(Record record) {
        List<Record> subs = record.getSubRecords();
        return (splitMultiLine || RecordChecks.needsSplit(record)) && record.getType() == 1 && subs != null && !subs.isEmpty();
    }

    /**
     * Cuts the record's span at every sub-record boundary clipped to it. Example: record 0 to 4
     * with subs 0 to 1.5 and 1.5 to 3 gives points 0, 1.5, 3, 4 and segments 0 to 1.5, 1.5 to 3
     * and 3 to 4, each showing the whole record.
     */
    private void splitSegments(Record record, double startSec, double endSec, List<CaptionSegment> segments) {
        List<Double> points = new ArrayList<>();
        points.add(startSec);
        points.add(endSec);

        for (Record sub : (List<Record>) record.getSubRecords()) {
            if (sub == null || sub.getStart() == null || sub.getEnd() == null) continue;
            double subStart = Math.max(startSec, sub.getStart());
            double subEnd = Math.min(endSec, Math.max(subStart, sub.getEnd()));
            if (subEnd <= subStart) continue;
            points.add(subStart);
            points.add(subEnd);
        }

        Collections.sort(points);
        List<Double> unique = new ArrayList<>();
        Double prev = null;
        for (Double point : points) {
            if (point == null) continue;
            // Points within 0.000001 seconds count as one, so touching sub-records do not create
            // near-zero segments.
            if (prev == null || Math.abs(point - prev) > 0.000001) {
                unique.add(point);
                prev = point;
            }
        }

        for (int i = 0; i < unique.size() - 1; i++) {
            double start = unique.get(i);
            double end = unique.get(i + 1);
            if (end <= start) continue;
            segments.add(new CaptionSegment(record, start, end));
        }

        // Keeps the record as one segment when fewer than two distinct points remain.
        if (unique.size() < 2) {
            segments.add(new CaptionSegment(record, startSec, endSec));
        }
    }

    /**
     * Skips null or empty-text records, clamps the start at 0 and drops records whose end is not
     * after the start.
     */
    private List<CaptionSegment> buildSegments(List<Record> sortedRecords) {
        List<CaptionSegment> segments = new ArrayList<>();
        if (sortedRecords == null) return segments;

        for (Record record : sortedRecords) {
            if (record == null || record.getText() == null || record.getText().isEmpty()) continue;
            double startSec = Math.max(0, record.getStart());
            double endSec = Math.max(startSec, record.getEnd());
            if (endSec <= startSec) continue;
            if (shouldSplit(record)) {
                splitSegments(record, startSec, endSec, segments);
            } else {
                segments.add(new CaptionSegment(record, startSec, endSec));
            }
        }
        return segments;
    }

    /**
     * Latest end time among the records, ignoring null ends; 0 when none.
     */
    private double maxDuration(List<Record> sortedRecords) {
        double max = 0;
        if (sortedRecords != null) {
            for (Record record : sortedRecords) {
                if (record == null || record.getEnd() == null) continue;
                max = Math.max(max, record.getEnd());
            }
        }
        return max;
    }

    /**
     * Six decimal places in US format; negatives become 0.
     */
    private String formatSeconds(double value) {
        return String.format(Locale.US, "%.6f", Math.max(0, value));
    }

    /**
     * Inside a single-quoted concat path a quote is written as '\'' (close, escaped quote,
     * reopen).
     */
    private String escapeForConcat(String value) {
        return value.replace("'", "'\\''");
    }

    /**
     * Always recycles the bitmap, including on failure, so callers must not use it afterwards. The
     * output file is opened before the null check, so it exists even on that error.
     */
    private void writePng(Bitmap bitmap, File output) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(output)) {
            checkCancelled();
            if (bitmap == null) {
                throw new IOException("Bitmap is null for " + output.getAbsolutePath());
            }
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Bitmap.compress returned false for " + output.getAbsolutePath());
            }
            fos.flush();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Copies in 1 MiB chunks and checks for cancel between chunks.
     */
    private void copyFile(File source, File target) throws IOException {
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(target)) {
            byte[] buffer = new byte[1_048_576];
            int read;
            while ((read = fis.read(buffer)) > 0) {
                checkCancelled();
                fos.write(buffer, 0, read);
            }
        }
    }

    /**
     * Syncs the descriptor after copying so the data is on storage before onComplete runs.
     */
    private void copyToDescriptor(File source, ParcelFileDescriptor descriptor) throws IOException {
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(descriptor.getFileDescriptor())) {
            byte[] buffer = new byte[1_048_576];
            int read;
            while ((read = fis.read(buffer)) > 0) {
                checkCancelled();
                fos.write(buffer, 0, read);
            }
            checkCancelled();
            fos.getFD().sync();
        }
    }

    /**
     * Same-size output only resets timestamps. Otherwise the video is scaled to fit inside the
     * output, keeping its aspect ratio, and padded centrally with the background colour. Example:
     * display 1920x1080 into 1080x1920 fills the width and pads above and below.
     */
    private File writeFilterScript(File cacheDir) throws IOException {
        checkCancelled();
        File filterFile = new File(cacheDir, "overlay_filter.txt");
        StringBuilder filterGraph = new StringBuilder();
        if (outputWidth == displayWidth && outputHeight == displayHeight) {
            filterGraph.append("[0:v]setpts=PTS-STARTPTS[base];");
        } else {
            filterGraph.append("[0:v]")
                .append("scale=")
                .append(outputWidth)
                .append(":")
                .append(outputHeight)
                .append(":force_original_aspect_ratio=decrease,")
                .append("pad=")
                .append(outputWidth)
                .append(":")
                .append(outputHeight)
                .append(":(ow-iw)/2:(oh-ih)/2:")
                .append(overlayBackgroundHex())
                .append(",setpts=PTS-STARTPTS[base];");
        }
        // rgba keeps the PNG alpha so transparent areas show the video; with eof_action=pass the
        // base video continues if the overlay stream ends first.
        filterGraph.append("[1:v]format=rgba,setpts=PTS-STARTPTS[subs];")
            .append("[base][subs]overlay=0:0:eof_action=pass[vout]");

        try (FileOutputStream fos = new FileOutputStream(filterFile)) {
            fos.write(filterGraph.toString().getBytes());
        }
        return filterFile;
    }

    /**
     * Drops alpha and formats RGB as FFmpeg hex. Example: 0xFF336699 gives "0x336699"; default is
     * black.
     */
    private String overlayBackgroundHex() {
        int color = Color.BLACK;
        if (options != null && options.containsKey(MediaHelper.colorKey)) {
            Object value = options.get(MediaHelper.colorKey);
            if (value instanceof Integer) {
                color = (int) value;
            }
        }
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return String.format(Locale.US, "0x%02X%02X%02X", r, g, b);
    }

    /**
     * Skips null entries and non-positive durations, then repeats the last valid file without a
     * duration, because the concat demuxer does not apply the last entry's duration otherwise.
     */
    private void writeConcatFile(File concatFile, List<ConcatEntry> entries) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("ffconcat version 1.0\n");
        for (ConcatEntry entry : entries) {
            if (entry == null || entry.file == null || entry.durationSec <= 0) {
                continue;
            }
            sb.append("file '")
                .append(escapeForConcat(entry.file.getAbsolutePath()))
                .append("'\n");
            sb.append("duration ").append(formatSeconds(entry.durationSec)).append("\n");
        }
        ConcatEntry lastValid = null;
        for (int i = entries.size() - 1; i >= 0; i--) {
            ConcatEntry entry = entries.get(i);
            if (entry != null && entry.file != null && entry.durationSec > 0) {
                lastValid = entry;
                break;
            }
        }
        if (lastValid != null) {
            sb.append("file '")
                .append(escapeForConcat(lastValid.file.getAbsolutePath()))
                .append("'\n");
        }
        try (FileOutputStream fos = new FileOutputStream(concatFile)) {
            fos.write(sb.toString().getBytes());
        }
    }
}
