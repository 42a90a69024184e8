/*
 * Extracts the audio track of a media Uri into an app file, uploads it and returns the blob name.
 * call() probes the codec of the first audio stream to pick a file suffix, then runs FFmpeg
 * asynchronously to copy the audio without re-encoding. On success, the completion callback starts
 * TtsCopyThread, which uploads the file and releases done. On failure or cancel, the callback
 * releases done directly. call() polls done once a second, cancels FFmpeg and interrupts the
 * thread if it is interrupted, and throws when no blob name was set.
 */
package app.captions.tasks;

import android.content.Context;
import android.net.Uri;

import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.FFmpegKitConfig;
import com.antonkarpenko.ffmpegkit.FFprobeKit;
import com.antonkarpenko.ffmpegkit.FFprobeSession;
import com.antonkarpenko.ffmpegkit.ReturnCode;

import java.io.File;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.utils.PosthogTracker;

public class TtsCopyAndSendTaskOnline implements ProgressCallable {
    private final Context context;
    private ProgressCallable.StageListener listener;
    private String blobUri = null;
    Uri sourceUri;
    Semaphore done = new Semaphore(0);
    /**
     * Both this and suffix are set in call() before the thread starts, and Thread.start makes
     * those values visible to TtsCopyThread.
     */
    private String cacheName = "";
    private String suffix = ".mp4";
    Thread copyThread = new TtsCopyThread(this);
    public TtsCopyAndSendTaskOnline(Context context, Uri uri) {
        this.context = context;
        this.sourceUri = uri;
    }

    static String getSuffix(TtsCopyAndSendTaskOnline task) {
        return task.suffix;
    }

    static Context getContext(TtsCopyAndSendTaskOnline task) {
        return task.context;
    }

    static String getCacheName(TtsCopyAndSendTaskOnline task) {
        return task.cacheName;
    }

    static ProgressCallable.StageListener getListener(TtsCopyAndSendTaskOnline task) {
        return task.listener;
    }

    static void setBlobUri(TtsCopyAndSendTaskOnline task, String blobUri) {
        task.blobUri = blobUri;
    }

    static void reportError(TtsCopyAndSendTaskOnline task, String function, String message) {
        task.logStatus(function, message);
    }

    /**
     * Runs ffprobe synchronously and maps the codec name of the first audio stream to a file
     * suffix. For example, "aac" or an empty result falls back to .mp4, and "pcm_s16le" gives
     * .wav.
     */
    private String detectSuffix(String mediaPath) {
        FFprobeSession probe = FFprobeKit.execute(
                "-v error -select_streams a:0 -show_entries stream=codec_name " +
                        "-of default=noprint_wrappers=1:nokey=1 " +
                        mediaPath
        );

        String codec = probe.getLogsAsString().trim(); // e.g. "mp3", "aac", "opus"

        // Every PCM variant is stored as WAV; this test comes before the switch because the switch
        // matches whole names only.
        if (codec.startsWith("pcm_")) return ".wav";
        switch (codec) {
            case "mp3":    return ".mp3";
            case "flac":    return ".flac";
            case "opus":   return ".opus";
            case "vorbis":   return ".ogg";
            case "wav":       return ".wav";
            default:       return ".mp4"; // fallback
        }
    }

    private void logStatus(String function, String message) {
        PosthogTracker.trackError("CopyAndSendTaskOnline", function, message);
    }

    @Override
    public void setListener(StageListener listener) {
        this.listener = listener;
    }

    @Override
    public String call() throws Exception {
        // The app's files directory; TtsCopyThread rebuilds the same file path from it and
        // cacheName.
        File cacheDir = context.getFilesDir();
        String videoPath = FFmpegKitConfig.getSafParameterForRead(context, sourceUri);
        suffix  = detectSuffix(videoPath);
        // The name is fixed for each suffix, e.g. cachetempoutput.mp3, so each run overwrites the
        // previous extract because of -y.
        cacheName = "cachetempoutput" + suffix;

        File outputFile = new File(cacheDir, cacheName);
        // Extract the audio track; the upload starts from the completion callback.
        String cmd = "-i " + FFmpegKitConfig.getSafParameterForRead(context, sourceUri) + " " +
                "-vn -acodec copy -y " + outputFile.getAbsolutePath();

        // The callback runs on an FFmpegKit thread, and each outcome leads to one release of done,
        // either directly or through TtsCopyThread.
        FFmpegKit.executeAsync(cmd, session -> {
            ReturnCode rc = session.getReturnCode();
            if (rc.isValueSuccess()) {
                copyThread.start();
            } else if (rc.isValueCancel()) {
                done.release();
            } else {
                logStatus("executeAsync", "error");
                done.release();
            }
        });
        // Waits in one-second sleeps. An interrupt, seen either by the flag check or by sleep,
        // interrupts the upload thread, cancels FFmpeg and propagates.
        while (!done.tryAcquire()) {
            if (Thread.currentThread().isInterrupted()) {
                copyThread.interrupt();
                FFmpegKit.cancel();
                throw new InterruptedException();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                copyThread.interrupt();
                FFmpegKit.cancel();
                throw e;
            }
        }
        // Null means the extract failed or was cancelled, or the upload threw.
        if (blobUri == null) {
            PosthogTracker.trackError("TTSCopyAndSendTaskOnline", "recordingsBlobUri", "null");
            throw new Exception("TTSCopyAndSendTaskOnline recordingsBlobUri == null");
        }
        return blobUri;
    }
}
