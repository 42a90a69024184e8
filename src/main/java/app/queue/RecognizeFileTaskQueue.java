/*
 * Runs an offline recognition of one audio file as three chained steps: setup for the language,
 * recognition of the audio, then parsing of the recognition output. buildTasks wraps each step in
 * a FutureTask and appends it in that order. The base queue's executor has one thread, so each
 * step starts only after the step before it has finished. getResult blocks on the last task, the
 * parse step, and returns its pair of text lines and a number.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.OfflineRecognizeTask;
import app.recognition.ParseResultCallable;
import app.recognition.SetupOfflineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

public class RecognizeFileTaskQueue extends TaskQueue{

    private String language;
    private Uri audioUri;

    public RecognizeFileTaskQueue(Context context, String language, Uri audioUri){
        super(context);
        this.language = language;
        this.audioUri = audioUri;
    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // The last task is the parse step. This blocks until it finishes, and @SneakyThrows lets
        // an interrupt or a step failure propagate without a throws clause. Before buildTasks the
        // list is empty, so index -1 throws IndexOutOfBoundsException.
        return (ResultPair<List<String>, Double>) tasks.get(tasks.size() - 1).get();
    }

    @Override
    public void buildTasks(){
        //setup task
        SetupOfflineCallable setupOfflineTask = new SetupOfflineCallable(context, language);
        // Registered so notifyListeners can later give this step a progress listener.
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
        FutureTask futureTaskParse = new FutureTask<>(parseResultTask);
        tasks.add(futureTaskParse);

    }
}
