/*
 * Recognizes an audio file online in language and then translates the text into targetLanguage
 * through four queued steps: setup, recognition, a second setup, and translation. Recognition is
 * kept as finalTask because getResult returns its pair and translation is handed it as input.
 * getTexts returns the translation output, the last task. Each step is handed only futures queued
 * before it, so the single-thread executor has finished them by the time it runs.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.OnlineRecognizeTask;
import app.recognition.SetupOnlineCallable;
import app.recognition.TranslateOnlineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

public class TranslateLocalTaskQueue extends TaskQueue{
    private String language;
    private String targetLanguage;
    private Uri audioUri;
    /**
     * Recognition future, set by buildTasks and null before it.
     */
    private FutureTask finalTask;

    public TranslateLocalTaskQueue(Context context, String language, String targetLanguage, Uri audioUri){
        super(context);
        this.targetLanguage = targetLanguage;
        this.language = language;
        this.audioUri = audioUri;
    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // Waits only for recognition. Translation may still be pending when this returns.
        return (ResultPair<List<String>, Double>) finalTask.get();
    }

    @Override
    public List<String> getTexts() throws InterruptedException, ExecutionException {
        // Waits for translation, the last task, so it returns only after all four steps have run.
        return (List<String>)tasks.get(tasks.size()-1).get();
    }

    @Override
    public void buildTasks(){
        // Online Recognition Tasks
        //setup task
        SetupOnlineCallable setupOnlineTask = new SetupOnlineCallable(context, false);
        listeners.add(setupOnlineTask);
        FutureTask futureTaskSetup = new FutureTask<>(setupOnlineTask);
        tasks.add(futureTaskSetup);

        //recognition task
        OnlineRecognizeTask onlineRecognitionTask = new OnlineRecognizeTask(futureTaskSetup, context, audioUri, language);
        listeners.add(onlineRecognitionTask);
        finalTask = new FutureTask<>(onlineRecognitionTask);
        // Shared by getResult and the translation step.
        tasks.add(finalTask);

        //Translation Tasks
        //setup task
        SetupOnlineCallable setupOnlineTaskTranslate = new SetupOnlineCallable(context, true);
        listeners.add(setupOnlineTaskTranslate);
        FutureTask futureTaskSetupTranslate = new FutureTask<>(setupOnlineTaskTranslate);
        tasks.add(futureTaskSetupTranslate);

        //translate task
        TranslateOnlineCallable translateOnlineTask = new TranslateOnlineCallable(futureTaskSetupTranslate, finalTask, language, targetLanguage, false, false);
        listeners.add(translateOnlineTask);
        FutureTask futureTaskTranslate = new FutureTask<>(translateOnlineTask);
        tasks.add(futureTaskTranslate);
    }
}
