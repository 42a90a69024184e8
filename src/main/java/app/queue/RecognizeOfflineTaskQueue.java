/*
 * Runs a two-step recognition of one audio file: an online setup step, then a recognition step
 * that is handed the setup future, the audio and the language. Both steps are queued in order on
 * the base class's single-thread executor, so recognition begins only after setup completes.
 * getResult waits on the recognition step because it is the last task.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.OnlineRecognizeTask;
import app.recognition.SetupOnlineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

public class RecognizeOfflineTaskQueue extends TaskQueue{

    private String language;
    private Uri audioUri;

    public RecognizeOfflineTaskQueue(Context context, String language, Uri audioUri){
        super(context);
        this.language = language;
        this.audioUri = audioUri;
    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // The last task is recognition. This blocks until it ends, and failures or interrupts
        // propagate undeclared through @SneakyThrows.
        return (ResultPair<List<String>, Double>) tasks.get(tasks.size() - 1).get();
    }

    @Override
    public void buildTasks(){

        //setup task
        SetupOnlineCallable setupOnlineTask = new SetupOnlineCallable(context, false);
        listeners.add(setupOnlineTask);
        FutureTask futureTaskSetup = new FutureTask<>(setupOnlineTask);
        tasks.add(futureTaskSetup);

        //recognition task
        OnlineRecognizeTask onlineRecognitionTask = new OnlineRecognizeTask(futureTaskSetup, context, audioUri, language);
        listeners.add(onlineRecognitionTask);
        FutureTask futureTaskRecognition = new FutureTask<>(onlineRecognitionTask);
        tasks.add(futureTaskRecognition);

    }

}
