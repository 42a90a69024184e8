/*
 * Extracts the audio of a content Uri with FFmpeg into a mono 16 kHz Opus file in app storage,
 * then hands off to an UploadThread that uploads it and stores the resulting uri here. call()
 * waits on the uploadDone semaphore. The FFmpeg completion callback releases it on failure or
 * cancel, and the upload thread releases it when it finishes. Progress reaches the listener in two
 * bands: 1 to 5 for extraction and 6 to 9 for upload.
 */
package app.captions.tasks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.util.Pair;

import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.FFmpegKitConfig;
import com.antonkarpenko.ffmpegkit.ReturnCode;

import java.io.File;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.PosthogTracker;

public class CopyAndSendTask implements ProgressCallable {
    Thread uploadThread;
    Uri sourceUri;
    private final Context context;
    private String recordingsUri = null;
    /**
     * Starts with no permits, so call() keeps waiting until one of the two completion paths
     * releases it.
     */
    Semaphore uploadDone = new Semaphore(0);
    private StageListener listener;


    public CopyAndSendTask(Context c, Uri uri) {
        this.context = c;
        this.sourceUri = uri;
        // The thread is created once per task and a Thread can be started only once, so each
        // instance supports a single successful call().
        uploadThread = new UploadThread(this);
    }

    static Context getContext(CopyAndSendTask task) {
        return task.context;
    }

    static void setRecordingsUri(CopyAndSendTask task, String uri) {
        task.recordingsUri = uri;
    }

    static void logInternal(CopyAndSendTask task, String module, String message) {
        task.logMessage(module, message);
    }

    static void reportStatus(CopyAndSendTask task, int percent, String text) {
        task.reportProgress(percent, text);
    }

    static int mapUploadPercent(int taskPercent) {
        return overallPercent(taskPercent);
    }


    private void logMessage(String module, String message) {
        PosthogTracker.trackError("CopyAndSendTaskOnline", module, message);
    }

    @Override
    public void setListener(StageListener stageListener) {
        listener = stageListener;
    }

    /**
     * Maps FFmpeg's processed time onto 1..5, and with no known duration it stays at 1. For
     * example, 30000 of 60000 ms gives 1 + round(0.5 * 4) = 3.
     */
    private static int extractionPercent(double processedMs, long durationMs) {
        if (durationMs <= 0) {
            return 1;
        }
        double fraction = Math.max(0.0, Math.min(1.0, processedMs / durationMs));
        return 1 + (int) Math.round(fraction * 4);
    }

    /**
     * Squeezes upload progress into 6..9 with integer division. 50 gives 6 + 150 / 100 = 7, 99
     * gives 8, and only 100 or more reaches 9.
     */
    private static int overallPercent(int taskPercent) {
        int clamped = Math.max(0, Math.min(100, taskPercent));
        return 6 + clamped * 3 / 100;
    }

    private void reportProgress(int percent, String text) {
        StageListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onStageStart(percent, text);
        }
    }

    /**
     * A missing pair or duration yields 0, which makes call() skip the per-step extraction
     * progress.
     */
    private long readDurationMs() {
        Pair resolutionAndDuration = CaptionUtils.getResolutionAndDuration(context, sourceUri);
        if (resolutionAndDuration == null || resolutionAndDuration.second == null) {
            return 0;
        }
        return Math.max(0L, (Long) resolutionAndDuration.second);
    }

    @Override
    public String call() throws Exception {
        File file = context.getFilesDir();
        String safUri = FFmpegKitConfig.getSafParameterForRead(context, sourceUri);
        long durationMs = readDurationMs();

        String outputFileUri = new File(file, "cachetempoutput.ogg").toString();
        String command = "-i " + safUri + " -q:a 0 -map a -ac 1 -ar 16000 -c:a libopus -y " + outputFileUri;
        reportProgress(1, context.getString(R.string.recognition_stage_extracting_audio));
        if (durationMs > 0) {
            // The statistics callback is global to FFmpegKit, so it is installed only when a
            // duration is known and is reset in the completion handler below.
            FFmpegKitConfig.enableStatisticsCallback(statistics -> {
                int percent = extractionPercent(statistics.getTime(), durationMs);
                Log.d("MyCopyAndSendTaskCallable", "Extraction progress: " + statistics.toString());
                reportProgress(percent, context.getString(R.string.recognition_stage_extracting_audio));
            });
        }

        FFmpegKit.executeAsync(command, session -> {
            // Swaps in an empty callback so extraction reports stop once this session ends.
            FFmpegKitConfig.enableStatisticsCallback(statistics -> {
            });
            ReturnCode returnCode = session.getReturnCode();

            if (returnCode.isValueSuccess()) {
                reportProgress(5, context.getString(R.string.recognition_stage_extracting_audio));
                reportProgress(6, context.getString(R.string.recognition_stage_uploading_audio));
                uploadThread.start();
            } else if (returnCode.isValueCancel()) {
                uploadDone.release();
            } else {
                logMessage("executeAsync", "error");
                uploadDone.release();
            }
        });

        // Polls once a second rather than blocking, so an interrupt is noticed either through the
        // flag or during sleep. Both paths stop the upload thread and cancel FFmpeg before
        // rethrowing.
        while (!uploadDone.tryAcquire()) {
            if (Thread.currentThread().isInterrupted()) {
                uploadThread.interrupt();
                FFmpegKit.cancel();
                throw new InterruptedException();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                uploadThread.interrupt();
                FFmpegKit.cancel();
                throw e;
            }
        }
        if (recordingsUri == null) {
            PosthogTracker.trackError("CopyAndSendTaskOnline", "recordingsBlobUri", "null");
            throw new Exception("CopyAndSendTaskOnline recordingsBlobUri == null");
        } else {
            return recordingsUri;
        }
    }


}
