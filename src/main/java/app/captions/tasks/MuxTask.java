/*
 * Replaces the audio of a video with a separately produced audio file and writes the result to an
 * output Uri, copying both streams without re-encoding. call() waits for the audio path from an
 * earlier FutureTask, runs mux() on a new thread and blocks on a semaphore until that thread ends.
 * mux() starts FFmpegKit asynchronously and waits on a latch that the completion callback counts
 * down. The callback sets the volatile muxed flag only on success, and call() returns the output
 * Uri only when muxed is set.
 */
package app.captions.tasks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.FFmpegKitConfig;
import com.antonkarpenko.ffmpegkit.ReturnCode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.evvora.autocaptions.utils.PosthogTracker;

public class MuxTask implements ProgressCallable{
    private FutureTask pathTask;
    private Uri videoUri;
    private String audioPath;
    private final Context context;
    private Uri outputUri;
    /**
     * Written on the FFmpeg callback thread and read by call(), so it is volatile to make the
     * write visible.
     */
    private volatile boolean muxed = false;
    public MuxTask(FutureTask recordingsTask, Uri videoUri, Context context, Uri outputUri) {
        this.pathTask = recordingsTask;
        this.videoUri = videoUri;
        this.context = context;
        this.outputUri = outputUri;
    }

    private void mux(Uri videoUri, String audioPath) {

        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("jointmode", "start");

        PosthogTracker.track("MuxTaskCallable", attributes);

        // SAF parameters let FFmpeg read and write content Uris, which it cannot open as plain
        // paths.
        String vParam = FFmpegKitConfig.getSafParameterForRead(context, videoUri);
        String aParam = FFmpegKitConfig.getSafParameterForRead(context, Uri.fromFile(new File(audioPath)));
        String oParam = FFmpegKitConfig.getSafParameterForWrite(context, outputUri);

        // Input 0 supplies its first video stream and input 1 its first audio stream. Both are
        // copied unchanged, and -y overwrites any existing output. For example, a video with sound
        // plus a new audio file gives the old picture with only the new sound.
        String command =
                "-i " + vParam + " " +
                        "-i " + aParam + " " +
                        "-acodec copy -vcodec copy " +
                        "-map 0:v:0 -map 1:a:0 " +
                        "-y " + oParam;

        // Statistics are ignored
        FFmpegKitConfig.enableStatisticsCallback(stats -> {
        });

        // Counted down once in the completion callback, whatever the outcome.
        CountDownLatch latch = new CountDownLatch(1);

        FFmpegKit.executeAsync(command, session -> {
            ReturnCode rc = session.getReturnCode();

            if (rc.isValueSuccess()) {
                muxed = true;
                PosthogTracker.trackError("MuxTaskCallable", "repack", "finished");
            } else if (rc.isValueCancel()) {
                PosthogTracker.trackError("MuxTaskCallable", "repack", "canceled");
            } else {
                PosthogTracker.trackError("MuxTaskCallable", "repack failed", rc.toString());
            }

            latch.countDown();
        });

        // The boolean from await is not checked. After a timeout or an interrupt, mux just
        // returns, and call() decides from the muxed flag alone.
        try {
            // Wait at most ten minutes for FFmpeg to finish
            latch.await(10L, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // The interrupt is only logged and not re-asserted, so mux returns normally.
            Log.e("MuxTaskCallable repack", "was interrupted", e);
        }
    }

    @Override
    public void setListener(StageListener listener) {

    }

    @Override
    public Uri call() throws InterruptedException, ExecutionException {
        // Blocks until the earlier stage yields the audio file path; a null path ends the task
        // with a null result and no FFmpeg run.
        audioPath = (String) pathTask.get();
        if (audioPath == null) {
            return null;
        }
        // Released when the mux thread finishes, so call() does not return before mux() does.
        Semaphore available = new Semaphore(0);
        ThreadFactory tf = Executors.defaultThreadFactory();
        // mux() runs on its own thread so that an interrupt of call() can end the wait and cancel
        // FFmpeg.
        Thread copyThread = tf.newThread(() -> {
            try {
                mux(videoUri, audioPath);
            } catch (Exception callbackException) {
                outputUri = null;
                available.release();
                return;
            }
            finally
            {
                available.release();
            }
        });
        copyThread.start();
        try {
            available.acquire();
        } catch (InterruptedException e) {
            // A cancel stops FFmpeg too, so no output is written after it.
            FFmpegKit.cancel();
            throw e;
        }
        // A failed, cancelled or timed-out mux, or an exception from mux, gives a null result.
        return muxed ? outputUri : null;
    }
}
