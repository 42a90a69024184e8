/*
 * Recognizes an audio file with the batch online flow and then translates the text, as six queued
 * steps: setup, copy-and-send, recognition, remote cancel, a second setup, and translation. The
 * translation step is handed the recognition future finalTask along with its own setup future.
 * getResult returns the recognition pair from finalTask, while getTexts returns the translation
 * output from the last task. Both calls block, and the single-thread executor runs the steps
 * strictly in the order they are added.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.CopyAndSendTask;
import app.recognition.OnlineBatchRecognizeTask;
import app.recognition.RemoteCancelTask;
import app.recognition.SetupOnlineCallable;
import app.recognition.TranslateOnlineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

public class TranslateBatchTaskQueue extends TaskQueue{
    private String language;
    private String targetLanguage;
    private Uri audioUri;
    /**
     * Recognition future, used both by getResult and as the input handed to translation.
     */
    FutureTask finalTask;

    public TranslateBatchTaskQueue(Context context, String sourceLanguage, String targetLanguage, Uri audioUri){
        super(context);
        this.targetLanguage = sourceLanguage;
        this.language = targetLanguage;
        this.audioUri = audioUri;
    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // Returns once recognition is done, even if the later translation steps are still queued
        // or running.
        return (ResultPair<List<String>, Double>) finalTask.get();
    }

    @Override
    public List<String> getTexts() throws InterruptedException, ExecutionException {
        // The last task is translation and the cast expects a List<String>. Interrupts and step
        // failures are declared here instead of sneaked.
        return (List<String>)tasks.get(tasks.size()-1).get();
    }

    @Override
    public void buildTasks(){

        //Batch Recognition Tasks

        //setup task
        SetupOnlineCallable setupOnlineTask = new SetupOnlineCallable(context, false);
        listeners.add(setupOnlineTask);
        FutureTask futureTaskSetup = new FutureTask<>(setupOnlineTask);
        tasks.add(futureTaskSetup);

        // copy and send task
        CopyAndSendTask copyAndSendTask = new CopyAndSendTask(context, audioUri);
        listeners.add(copyAndSendTask);
        FutureTask futureTaskCopyAndSend = new FutureTask<>(copyAndSendTask);
        tasks.add(futureTaskCopyAndSend);

        //recognition task
        OnlineBatchRecognizeTask onlineRecognitionTask = new OnlineBatchRecognizeTask(futureTaskSetup, futureTaskCopyAndSend, targetLanguage);
        listeners.add(onlineRecognitionTask);
        finalTask = new FutureTask<>(onlineRecognitionTask);
        tasks.add(finalTask);

        // remote cancel task
        RemoteCancelTask cancelTask = new RemoteCancelTask(futureTaskCopyAndSend);
        listeners.add(cancelTask);
        FutureTask futureCancel = new FutureTask<>(cancelTask);
        tasks.add(futureCancel);

        // Translation Tasks

        //setup task
        SetupOnlineCallable setupOnlineTaskTranslate = new SetupOnlineCallable(context, true);
        listeners.add(setupOnlineTaskTranslate);
        FutureTask futureTaskSetupTranslate = new FutureTask<>(setupOnlineTaskTranslate);
        tasks.add(futureTaskSetupTranslate);

        //translate task
        TranslateOnlineCallable translateOnlineTask = new TranslateOnlineCallable(futureTaskSetupTranslate, finalTask, targetLanguage, language, true, false);
        listeners.add(translateOnlineTask);
        FutureTask futureTaskTranslate = new FutureTask<>(translateOnlineTask);
        tasks.add(futureTaskTranslate);
    }
}
