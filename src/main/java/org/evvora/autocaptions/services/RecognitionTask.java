/*
 * Builds one recognition job as a chain of FutureTasks on a single-thread executor: upload,
 * recognition, recording cleanup, then a final save step. Later steps get earlier futures as
 * input, so the executor's order is what keeps the chain in step. The final step's done() notifies
 * the listener, and getProjectFileUri reads its result. prepare() must succeed and a listener must
 * be set before any run method is called. The save step reads the resolution, and every report
 * goes to the listener.
 */
package org.evvora.autocaptions.services;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import app.captions.tasks.AsrAccess;
import app.captions.tasks.CopyAndSendTask;
import app.captions.tasks.DeleteRecordingsTask;
import app.captions.tasks.ProgressCallable;
import app.captions.tasks.RecognizeOnlineBatchTask;
import app.captions.tasks.RecognizeVclOnlineTask;
import org.evvora.autocaptions.recognition.RecognitionUnlockType;
import org.evvora.autocaptions.utils.AppConfig;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.TranscriptUtils;
import org.evvora.autocaptions.utils.TranslationTask;
import org.m4m.domain.Resolution;

/**
 * One recognition job of RecognitionService over the app/captions/tasks pipeline: the audio is
 * extracted and uploaded, recognised by the server (premium_asr_tasks, or a Whisper model on
 * cpu_asr_tasks for the standard runs), translated when a target language is set, and saved as a
 * project. The steps run in order on one worker thread. onRecognitionComplete fires when the last
 * step ends, whether it succeeded, failed or was cancelled; getProjectFileUri then returns the
 * project or throws what ended the job.
 */
public class RecognitionTask extends TranscriptUtils {
    public interface Listener {
        void onRecognitionComplete();

        void onPercent(int percent, String message);

        void onStatus(int percent, String message);

        void onWordCount(int percent, String message);

        void onStepProgress(int percent, String message);
    }

    private final Context context;
    private final Uri videoUri;
    private final String sourceLanguage;
    private final String targetLanguage;
    private final String premiumLanguage;
    private final RecognitionUnlockType unlockType;
    private final String rewardedAdUuid;
    /**
     * One thread runs the steps strictly in the order they were added to tasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so cancel can walk the list while another thread adds to it without a
     * ConcurrentModificationException.
     */
    private final List<FutureTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Set by run. Calling getProjectFileUri before any run method throws NullPointerException.
     */
    private FutureTask<String> resultTask;
    /**
     * Filled by prepare. The save step uses its orientation and size to lay out caption lines.
     */
    private Resolution resolution;
    /**
     * Every report and the completion call go here, so it must be set before run.
     */
    private Listener listener;

    public RecognitionTask(Context context, Uri videoUri, String sourceLanguage, String targetLanguage, String premiumLanguage, RecognitionUnlockType unlockType, String rewardedAdUuid) {
        this.context = context;
        this.videoUri = videoUri;
        this.sourceLanguage = sourceLanguage;
        // A null target becomes the undefined value, so the translation and the saved project
        // always get a string.
        this.targetLanguage = targetLanguage == null ? CaptionUtils.undefinedValue : targetLanguage;
        this.premiumLanguage = premiumLanguage;
        this.unlockType = unlockType;
        this.rewardedAdUuid = rewardedAdUuid;
    }

    /**
     * Reads the video's size, which the captions are laid out for. False when the video can't be
     * read.
     */
    public boolean prepare() {
        // A null result means the Uri could not be read. Only the resolution half of the pair is
        // kept.
        Pair<Resolution, Long> info = CaptionUtils.getResolutionAndDuration(context, videoUri);
        if (info == null) {
            return false;
        }
        resolution = info.first;
        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void runPremiumRecognition() {
        run(true, false);
    }

    public void runStandardRecognition() {
        run(false, false);
    }

    public void runPremiumTranslation() {
        run(true, true);
    }

    public void runStandardTranslation() {
        run(false, true);
    }

    /**
     * Throws what ended the job: an ExecutionException around a failure, or a
     * CancellationException after cancel.
     */
    public String getProjectFileUri() throws InterruptedException, ExecutionException {
        // Blocks until the final step ends. On success the result is the saved project's name.
        return resultTask.get();
    }

    /**
     * The running step is interrupted (the poller then tells the server the task is cancelled) and
     * the steps not yet started are skipped.
     */
    public void cancel() {
        // Cancelling the final step also runs its done(), so the listener still hears completion
        // when the save never runs.
        for (FutureTask task : tasks) {
            task.cancel(true);
        }
    }

    public void shutdown() {
        executor.shutdown();
    }

    /**
     * The premium language is the spoken language when given; the standard runs' source is the
     * Whisper model.
     */
    private String spokenLanguage() {
        return premiumLanguage != null ? premiumLanguage : sourceLanguage;
    }

    /**
     * Every step is built before any is executed. If construction throws, the job still gets a
     * final step and exactly one completion call.
     */
    private void run(boolean premium, boolean translate) {
        // One relay is shared by all steps, so their reports reach the listener in execution
        // order.
        ProgressCallable.StageListener stages = new StageRelay();
        try {
            CopyAndSendTask copyAndSend = new CopyAndSendTask(context, videoUri);
            copyAndSend.setListener(stages);
            // The upload future is given to both the recognition and the cleanup steps as their
            // input.
            FutureTask copyTask = new FutureTask<>(copyAndSend);
            // Standard runs send the model and the spoken language to the Whisper worker.
            ProgressCallable recognize = premium
                    ? new RecognizeOnlineBatchTask(copyTask, spokenLanguage(), context, AsrAccess.forSource(unlockType, rewardedAdUuid))
                    : new RecognizeVclOnlineTask(copyTask, sourceLanguage, context, premiumLanguage, AsrAccess.forStandardSource(unlockType, rewardedAdUuid));
            recognize.setListener(stages);
            FutureTask recognizeTask = new FutureTask<>(recognize);
            // The order added is the order run: upload, recognition, deleting the recordings, and
            // the save step last.
            tasks.add(copyTask);
            tasks.add(recognizeTask);
            tasks.add(new FutureTask<>(new DeleteRecordingsTask(copyTask)));
            // The lambda reads the recognition future, which has finished by the time this step
            // runs on the single thread. A failed recognition therefore surfaces here as an
            // ExecutionException.
            resultTask = lastStep(() -> saveProject((String) recognizeTask.get(), premium, translate, stages));
        } catch (RuntimeException e) {
            // An unlock without its rewarded-ad id ends the job through the listener, as a failed
            // step does.
            tasks.clear();
            // The caught exception is thrown inside the step. getProjectFileUri then wraps it in
            // an ExecutionException, like any other step failure.
            resultTask = lastStep(() -> {
                throw e;
            });
        }
        // Added in both branches, so every run ends with exactly one step that reports completion.
        tasks.add(resultTask);
        // execute only queues the task, so run returns without waiting for the job.
        for (FutureTask task : tasks) {
            executor.execute(task);
        }
    }

    private FutureTask<String> lastStep(Callable<String> step) {
        return new FutureTask<String>(step) {
            @Override
            protected void done() {
                // Runs after success, failure or cancellation, on whichever thread finished or
                // cancelled the task.
                listener.onRecognitionComplete();
            }
        };
    }

    /**
     * Parses the recognised words, translates them when a target is set, groups them into caption
     * lines for the video's size and saves the project with the default style.
     */
    private String saveProject(String json, boolean premium, boolean translate, ProgressCallable.StageListener stages) {
        // The words are parsed from the recognition JSON first, so their count can be reported
        // even when translation follows.
        List<Record> words = parseWords(json);
        // Reported at a fixed 90 percent, with the word count as the message text.
        listener.onWordCount(90, String.valueOf(words.size()));
        if (translate) {
            TranslationTask translation = new TranslationTask(context, json, spokenLanguage(), targetLanguage, premium);
            translation.setProgressListener(stages);
            // When translation finds no segments, the list is emptied and a project with no lines
            // is saved. Otherwise the translated text is rebuilt into records against the original
            // JSON.
            words = translation.parseSegments() > 0 ? buildRecords(context, json, translation.translate(), 0) : new ArrayList<>();
        }
        AppConfig config = new AppConfig(context);
        // Only a taller-than-wide video uses the vertical limit. A square video, for example 1080
        // by 1080, counts as horizontal.
        int maxLength = resolution.height() > resolution.width() ? config.getMaxSymbolsInVerticalLine() : config.getMaxSymbolsInHorizontalLine();
        List<Record> lines = buildPhrases(context, words, maxLength, resolution.width(), resolution.height());

        // The project is keyed by the video, the spoken language and the target, which is the
        // undefined value when none was given.
        ResultKeeper keeper = new ResultKeeper(context, videoUri, spokenLanguage(), targetLanguage);
        keeper.saveRecords(lines, false);
        HashMap<String, Integer> options = new HashMap<>();
        // The default style is size 0 with gray text, saved alongside the lines.
        options.put(CaptionUtils.size, 0);
        options.put(CaptionUtils.color, Color.GRAY);
        keeper.saveStyleOptions(options);
        // The project name is the job's result, returned through getProjectFileUri.
        return keeper.getName();
    }

    /**
     * Extraction and upload steps, server status, and translation progress go to the listener.
     */
    private class StageRelay implements ProgressCallable.StageListener {
        @Override
        public void onPercent(int percent) {
            // Plain percents carry no message.
            listener.onPercent(percent, null);
        }

        @Override
        public void onMessage(int code, String message) {
            // The server's status code is passed to onStatus in the percent position.
            listener.onStatus(code, message);
        }

        @Override
        public void onStagePercent(int stage) {
            // The stage value goes to onPercent, the same callback as plain progress.
            listener.onPercent(stage, null);
        }

        @Override
        public void onStageProgress(int percent) {
            listener.onPercent(percent, null);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStageStart(int stage, String message) {
            // Only the start of a stage reaches onStepProgress.
            listener.onStepProgress(stage, message);
        }

        @Override
        public void onStageEnd(int stage, String message) {
            // A finished stage reports through onPercent, carrying its message.
            listener.onPercent(stage, message);
        }
    }
}
