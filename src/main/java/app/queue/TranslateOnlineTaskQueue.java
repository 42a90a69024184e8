/*
 * Recognizes an audio file with the offline steps (setup for the language, recognition, parsing)
 * and then translates the parsed text into targetLanguage. The parse future is kept as finalTask:
 * getResult returns its pair, and the translation step is handed it as input. getTexts waits on
 * the translation step, which is last in the list, so it returns only after every step has run.
 * The one-thread executor keeps this order.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.ParseResultCallable;
import app.recognition.SetupOfflineCallable;
import app.recognition.OfflineRecognizeTask;
import app.recognition.TranslateOfflineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

public class TranslateOnlineTaskQueue extends TaskQueue{
    private String language;
    private String targetLanguage;
    private Uri audioUri;
    /**
     * Parse future, null until buildTasks runs.
     */
    private FutureTask finalTask;

    public TranslateOnlineTaskQueue(Context context, String language, String targetLanguage, Uri audioUri){
        super(context);
        this.targetLanguage = targetLanguage;
        this.language = language;
        this.audioUri = audioUri;
    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // Blocks until parsing ends, independent of whether translation has started.
        return (ResultPair<List<String>, Double>) finalTask.get();
    }

    @Override
    public List<String> getTexts() throws InterruptedException, ExecutionException {
        // The last task is translation. A failure in any earlier step reaches here through the
        // translation step's own result.
        return (List<String>)tasks.get(tasks.size()-1).get();
    }

    @Override
    public void buildTasks(){
        // Offline Recognition Tasks
        //setup task
        SetupOfflineCallable setupOfflineTask = new SetupOfflineCallable(context, language);
        listeners.add(setupOfflineTask);
        FutureTask futureTaskSetup = new FutureTask<>(setupOfflineTask);
        tasks.add(futureTaskSetup);

        //recognition task
        OfflineRecognizeTask offlineRecognitionTask = new OfflineRecognizeTask(futureTaskSetup, context, audioUri);
        listeners.add(offlineRecognitionTask);
        FutureTask futureTaskRecognition = new FutureTask<>(offlineRecognitionTask);
        tasks.add(futureTaskRecognition);

        //parse result
        ParseResultCallable parseResultTask = new ParseResultCallable(futureTaskRecognition, context, language);
        listeners.add(parseResultTask);
        // Parse output is both the value getResult returns and translation's input.
        finalTask = new FutureTask<>(parseResultTask);
        tasks.add(finalTask);

        //translate
        TranslateOfflineCallable translateOfflineCallable = new TranslateOfflineCallable(finalTask, context, language, targetLanguage);
        listeners.add(translateOfflineCallable);
        FutureTask futureTaskTranslate = new FutureTask<>(translateOfflineCallable);
        tasks.add(futureTaskTranslate);
    }
}
