/*
 * Waits for an upstream task to produce a file path, then runs LocalSpeechRecognizer on it with
 * the stored audio path, language and offline flag, and returns its result list.
 */
package app.captions.tasks;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.utils.LocalSpeechRecognizer;

public class LocalRecognizeTask implements ProgressCallable {


    private String audioPath;
    private String language;
    private boolean useOffline;
    LocalSpeechRecognizer localRecognizer;
    private FutureTask task;
    private StageListener listener;
    private final Context context;

    public LocalRecognizeTask(FutureTask futureTask, Context context, String audioPath, String language, boolean useOffline) {
        this.task = futureTask;
        this.context = context;
        this.audioPath = audioPath;
        this.language = language;
        this.useOffline = useOffline;
    }

    @Override
    public void setListener(StageListener stageListener) {
        listener = stageListener;
    }

    @Override
    public List call() throws InterruptedException, ExecutionException {
        // Blocks until the upstream FutureTask finishes. Its failures surface here as
        // ExecutionException, and the recognizer is then never built.
        String pathToVideoFile = (String) task.get();

        localRecognizer = new LocalSpeechRecognizer(context, audioPath, language, useOffline);
        // The listener is read at this point, so setListener must come before call() for progress
        // to reach it.
        localRecognizer.setListener(listener);
        return localRecognizer.recognize(pathToVideoFile);
    }
}
