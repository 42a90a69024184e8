/*
 * Copies the audio behind a content URI into the app's files directory, converts it with FFmpeg
 * into a mono 16 kHz Opus file, then uploads that file on a background thread and returns the
 * resulting blob URI. call() starts FFmpeg asynchronously and polls the doneSignal semaphore once
 * a second. The FFmpeg callback either starts uploadThread or releases the semaphore itself, and
 * uploadThread releases it when it ends. blobUri is written only by the upload thread and read by
 * call() afterwards; it stays null on failure or interruption, which makes call() throw.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.net.Uri;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import e.c.a.a.b0;
import e.c.a.a.c_2;
import e.c.a.a.f0.b;
import e.c.a.a.f0.o;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.utils.CaptionUtils;

/**
 * Each instance serves one run: uploadThread is a field, and a Java Thread can be started only
 * once.
 */
public class CopyAndSendTask implements ProgressCallable<String> {
    private final Context context;
    private ProgressListener listener;

    Uri inputUri;
    /**
     * Set only when the upload loop ran to completion without interruption.
     */
    private String blobUri = null;
    /**
     * Starts with zero permits and gets one release per run, either from onFfmpegFinished on
     * failure or cancel, or from the end of uploadThread.
     */
    Semaphore doneSignal = new Semaphore(0);

    public CopyAndSendTask(Context context, Uri inputUri) {
        this.context = context;
        this.inputUri = inputUri;
    }

    private void logError(String event, String errorText) {
        CaptionUtils.trackAnalyticsEvent("CopyAndSendTaskOnline", event, errorText);
    }

    /**
     * Runs only after FFmpeg succeeded and reads the same cachetempoutput.ogg file that the FFmpeg
     * command line writes.
     */
    Thread uploadThread = new Thread() {
        @Override
        public void run() {
            File outDir = context.getFilesDir();
            o blob = null;
            try {
                String storageConnectionString = "BlobEndpoint=https://blobhost.example/;QueueEndpoint=https://queuehost.example/;FileEndpoint=https://filehost.example/;TableEndpoint=https://tablehost.example/;SharedAccessSignature=YOUR_SAS_TOKEN";
                c_2 sac = c_2.x(storageConnectionString);
                // The dash-free UUID is 32 hex characters, so names look like "bb" followed by 32
                // hex digits.
                String uuid = UUID.randomUUID().toString().replace("-","");
                blob = sac.c().c("autocaps").a("bb"+uuid);
                blob.q().l("max-age=10000");
                b outputStream = blob.E();

                File oggFile = new File(outDir, "cachetempoutput.ogg");
                InputStream inputStream = new FileInputStream(oggFile);
                // The available() value is the denominator for upload progress.
                int fileSize = inputStream.available();
                int writeProgress = 0;

                byte[] buffer = new byte[8*1024];
                listener.reportProgress(50);
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) break;
                    writeProgress += count;
                    outputStream.write(buffer, 0, count);
                    // Example: after 8192 of 32768 bytes, 8192 × (1/32768) × 100 gives 25.
                    listener.reportProgress((int)((writeProgress * (1.0 / fileSize)) * 100.0));
                    // Checked after each chunk so that call() can stop the upload; the stream is
                    // still closed, but blobUri then stays null.
                    if (Thread.currentThread().isInterrupted())
                        break;
                }
                listener.reportProgress(100);
                outputStream.flush();
                outputStream.close();
                if (!Thread.currentThread().isInterrupted())
                    blobUri = blob.v().toString();
            } catch (Exception e) {
                // With no blob object yet, the exception is dropped silently; otherwise it is
                // logged and d() is called on the blob, and a b0 thrown by that call is logged
                // separately.
                if ((blob != null))
                    try {
                        logError("Exception", e.toString());
                        blob.d();
                    } catch (b0 storageException) {
                        logError("StorageException", storageException.toString());
                    }
            }
            // Reached whether the upload succeeded or failed, so call() always wakes once the
            // upload thread has started.
            doneSignal.release();
        }
    };

    /**
     * The FFmpeg completion callback. On success it hands the release duty to uploadThread. A
     * cancel, which call() triggers on interrupt, is not logged as an error.
     */
    private void onFfmpegFinished(long executionId, int returnCode) {

        if (returnCode == Config.RETURN_CODE_SUCCESS)
            uploadThread.start();
        else {
            if (returnCode != Config.RETURN_CODE_CANCEL) {
                logError("executeAsync", "error");
            }
            doneSignal.release();
        }
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public String call() throws Exception {
        File inputDir = context.getFilesDir();
        // The file names are fixed, so each run overwrites the temporary files of the previous
        // run.
        File pcmFile = new File(inputDir, "cachetempinput");

        try {
            // A failed copy and a missing source both end the task with an exception before FFmpeg
            // runs.
            if (!copyStreamToFile(context.getContentResolver()
                    .openInputStream(inputUri), pcmFile))
                throw new Exception("CopyAndSendTaskCallable createFileFromStream error");
        } catch (FileNotFoundException e) {
            CaptionUtils.trackAnalyticsEvent("CopyAndSendTaskOnline","FileNotFoundException", e.toString());
            throw new Exception("CopyAndSendTaskCallable FileNotFoundException error");
        }

        File outDir = context.getFilesDir();
        File oggFile = new File(outDir, "cachetempoutput.ogg");

        // Flags: best audio quality, audio streams only, one channel, 16000 Hz, the libopus codec,
        // and -y to overwrite any earlier output.
        String commandLine = "-i "+pcmFile.getAbsolutePath()+" " +
                "-q:a 0 -map a -ac 1 -ar 16000 " +
                "-c:a libopus " +
                "-y "+oggFile;

        // executeAsync returns at once; the lambda forwards the execution id and return code to
        // onFfmpegFinished.
        FFmpeg.executeAsync(commandLine,(e,r)->{onFfmpegFinished(e,r);});
        // tryAcquire does not block, so an interrupt is noticed within about a second. Both
        // interrupt paths stop the upload thread and cancel FFmpeg, then fall through to the null
        // check.
        while (true) {
            try {
                if (doneSignal.tryAcquire())
                    break;
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                uploadThread.interrupt();
                FFmpeg.cancel();
                break;
            }
            if (Thread.currentThread().isInterrupted()) {
                uploadThread.interrupt();
                FFmpeg.cancel();
                break;
            }
        }
        // A null value here covers FFmpeg failure, cancellation, upload exceptions and
        // interruption alike.
        if (blobUri == null) {
            CaptionUtils.trackAnalyticsEvent("CopyAndSendTaskOnline","recordingsBlobUri", "null");
            throw new Exception("CopyAndSendTaskOnline recordingsBlobUri == null");
        }
        return blobUri;
    }

    /**
     * Copies in 4 KB chunks until read returns no bytes. Any exception is logged and reported as
     * false, and the output file is closed by try-with-resources.
     */
    public boolean copyStreamToFile(InputStream is, File target) {
        try (OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (Exception e) {
            logError("createFileFromStream", "Exception");
            return false;
        }
        return true;
    }

}
