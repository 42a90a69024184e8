/*
 * Chains four steps on a single-thread executor, then adds a step that calls the listener. The
 * steps are: audio upload, caption upload, server synthesis fed by both upload futures, and mux
 * fed by the synthesis future. start() queues everything at once and shuts the executor down, so
 * it ends after the last step. finish and cleanup block on the mux and synthesis futures.
 */
package org.evvora.autocaptions.services;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.R;

import app.captions.tasks.CopyAndSendTaskOnline;
import app.captions.tasks.MuxTask;
import app.captions.tasks.OnlineBatchRecognizeTask;
import app.captions.tasks.ProgressCallable;
import app.captions.tasks.TtsCopyAndSendTaskOnline;

/**
 * Dubs a video: uploads its audio track and the SRT, runs the server's TTS task over them and
 * muxes the synthesised audio with the video into outputUri. The steps run in this order on one
 * worker, each later step blocking on the futures of the earlier ones.
 */
public class SpeechSynthesisTask {
    public interface Listener {
        /**
         * Called once the steps have ended, also when one failed; finish() then throws.
         */
        void onSynthesisComplete();

        /**
         * Progress on a scale of 0 to 2000, with the text of the step.
         */
        void onProgress(int progress, String info);

        void onPercent(int percentage);
    }

    private final Context context;
    private final Uri mediaUri;
    private final Uri srtUri;
    private final String language;
    private final Uri outputUri;
    /**
     * A single thread keeps the steps in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the steps in run order, with the completion step last. cancel walks this list.
     */
    private final List<FutureTask> tasks = new ArrayList<>();
    private FutureTask ttsTask;
    private FutureTask muxTask;
    private Listener listener;

    public SpeechSynthesisTask(Context context, Uri mediaUri, Uri srtUri, String language, Uri outputUri) {
        this.context = context;
        this.mediaUri = mediaUri;
        this.srtUri = srtUri;
        this.language = language;
        this.outputUri = outputUri;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Gives the step a Stage over [from, to] of 2000 and queues it. The order of add calls is the
     * order in which the steps run.
     */
    private FutureTask add(ProgressCallable callable, int from, int to, String text) {
        callable.setListener(new Stage(from, to, text));
        FutureTask task = new FutureTask<>(callable);
        tasks.add(task);
        return task;
    }

    public void start() {
        // The two uploads fill the first 5% (100 of 2000); the TTS task reports its own percents
        // from 5 to 90, and the mux none.
        FutureTask audioTask = add(new TtsCopyAndSendTaskOnline(context, mediaUri), 0, 80,
                context.getString(R.string.tts_stage_uploading_audio));
        FutureTask srtTask = add(new CopyAndSendTaskOnline(context, srtUri, true), 80, 100,
                context.getString(R.string.tts_stage_uploading_captions));
        // Its from and to are both 100, so any upload-style percent or message it sends is pinned
        // at 100.
        ttsTask = add(new OnlineBatchRecognizeTask(audioTask, srtTask, language, context), 100, 100, "");
        // Takes the synthesis future as input and writes to outputUri.
        muxTask = add(new MuxTask(ttsTask, mediaUri, context, outputUri), 100, 100, "");
        // Runs after the mux whatever its outcome, because a failing FutureTask records its
        // exception and the executor moves on.
        tasks.add(new FutureTask<>(() -> {
            listener.onSynthesisComplete();
            return null;
        }));
        for (FutureTask task : tasks) {
            executor.execute(task);
        }
        // Shutdown lets the queued steps finish but accepts no new ones, so start can be called
        // only once per instance.
        executor.shutdown();
    }

    /**
     * The Uri of the dubbed video. Throws when a step failed or was cancelled.
     */
    public Uri finish() throws Exception {
        // A failed mux surfaces as an ExecutionException from get, and a null result is turned
        // into an exception as well.
        Uri uri = (Uri) muxTask.get();
        if (uri == null) {
            throw new Exception("SpeechSynthesisTask outputUri == null");
        }
        return uri;
    }

    /**
     * Deletes the synthesised audio, which is copied into the video by now.
     */
    public void cleanup() throws Exception {
        // Blocks on the synthesis future, whose result is the local path of the synthesised audio.
        // It throws if synthesis failed, so nothing is deleted then.
        String audioPath = (String) ttsTask.get();
        if (audioPath != null) {
            new File(audioPath).delete();
        }
    }

    /**
     * Interrupts the running step and skips the rest, the completion call too.
     */
    public void cancel() {
        // A task cancelled before it runs is skipped when the executor reaches it.
        for (FutureTask task : tasks) {
            task.cancel(true);
        }
        // Also covers a cancel before start, leaving the executor accepting no steps.
        executor.shutdown();
    }

    /**
     * Passes a step's reports on: its upload percent as a share of [from, to] of 2000, its stage
     * percents as they are.
     */
    private class Stage implements ProgressCallable.StageListener {
        private final int from;
        private final int to;
        private final String text;

        Stage(int from, int to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }

        @Override
        public void onPercent(int percent) {
            // For example, the audio upload (0 to 80) at 50 percent reports 40, and the caption
            // upload (80 to 100) at 50 percent reports 90.
            listener.onProgress(from + (to - from) * percent / 100, text);
        }

        @Override
        public void onMessage(int code, String message) {
            // A status message keeps the step's start value as its progress.
            listener.onProgress(from, message);
        }

        @Override
        public void onStagePercent(int stage) {
            listener.onPercent(stage);
        }

        @Override
        public void onStageProgress(int percent) {
            listener.onPercent(percent);
        }

        @Override
        public void onFinish() {
        }
    }
}
