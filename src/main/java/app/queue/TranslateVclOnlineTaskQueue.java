/*
 * Runs copy-and-send, online recognition, a remote cancel step, a translation setup and
 * translation, in that order on the single-thread executor. copyTask and resultTask are kept in
 * fields: the first for the code cancelAll needs, the second for getResult. cancelAll waits for
 * copy-and-send to produce its code, cancels all local futures, then requests remote cancellation
 * with that code. getTexts waits for the whole chain because translation is last.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.CopyAndSendTask;
import app.recognition.RecognizeOnlineTask;
import app.recognition.RemoteCancelTask;
import app.recognition.SetupOnlineCallable;
import app.recognition.TranslateOnlineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

import org.evvora.autocaptions.utils.CaptionUtils;

public class TranslateVclOnlineTaskQueue extends TaskQueue{

    private String language;
    private String targetLanguage;
    private Uri audioUri;
    /**
     * Copy-and-send future whose String result is the code used for remote cancellation.
     */
    FutureTask copyTask;
    /**
     * Recognition future read by getResult and handed to translation.
     */
    FutureTask resultTask;

    public TranslateVclOnlineTaskQueue(Context context, String language, String targetLanguage, Uri audioUri){
        super(context);
        this.targetLanguage = targetLanguage;
        this.language = language;
        this.audioUri = audioUri;
    }

    @Override
    public void cancelAll(){
        String code = null;
        try {
            // get waits with no timeout, so if copy-and-send is still running, cancelAll blocks
            // until it ends. A cancelled or failed copy, or a null copyTask before buildTasks,
            // raises an exception that is logged and leaves code null.
            code = (String) copyTask.get();
        } catch ( Exception error ) {
            CaptionUtils.logAnalyticsEvent("TranslateVclOnlineTaskQueue", "futureTaskCopyAndSend.get error", error.toString());
        }

        // Runs only after the code read above has returned or failed.
        super.cancelAll();

        if (code!= null){
            try {
                // Failure is only logged, so the caller's cancel completes.
                RemoteCancelTask.cancelRemote(code);
            } catch (Exception error) {
                CaptionUtils.logAnalyticsEvent("TranslateVclOnlineTaskQueue", "cancel error", error.toString());
            }
        }

    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // Waits for recognition only, not translation.
        return (ResultPair<List<String>, Double>) resultTask.get();
    }

    @Override
    public List<String> getTexts() throws InterruptedException, ExecutionException {
        // The last task is translation, whose result is cast to a list of texts.
        return (List<String>)tasks.get(tasks.size()-1).get();
    }

    @Override
    public void buildTasks(){

        // copy and send task
        CopyAndSendTask copyAndSendTask = new CopyAndSendTask(context, audioUri);
        listeners.add(copyAndSendTask);
        copyTask = new FutureTask<>(copyAndSendTask);
        tasks.add(copyTask);

        //recognition task
        RecognizeOnlineTask onlineRecognitionTask = new RecognizeOnlineTask(copyTask, language, context);
        listeners.add(onlineRecognitionTask);
        resultTask = new FutureTask<>(onlineRecognitionTask);
        tasks.add(resultTask);

        // remote cancel task
        RemoteCancelTask cancelTask = new RemoteCancelTask(copyTask);
        listeners.add(cancelTask);
        FutureTask futureCancel = new FutureTask<>(cancelTask);
        tasks.add(futureCancel);

        //Translation Tasks
        //setup task
        SetupOnlineCallable setupOnlineTaskTranslate = new SetupOnlineCallable(context, true);
        listeners.add(setupOnlineTaskTranslate);
        FutureTask futureTaskSetupTranslate = new FutureTask<>(setupOnlineTaskTranslate);
        tasks.add(futureTaskSetupTranslate);

        //translate task
        TranslateOnlineCallable translateOnlineTask = new TranslateOnlineCallable(futureTaskSetupTranslate, resultTask, language, targetLanguage, false, true);
        listeners.add(translateOnlineTask);
        FutureTask futureTaskTranslate = new FutureTask<>(translateOnlineTask);
        tasks.add(futureTaskTranslate);
    }
}
