/*
 * Runs online recognition of an audio file in three queued steps: copy-and-send of the audio,
 * recognition fed by the copy future and the language, and a remote cancel step tied to the same
 * copy future. There is no setup step, so copy-and-send is the first thing the single-thread
 * executor runs. cancelAll first cancels locally, then uses the code from a finished copy-and-send
 * to request remote cancellation.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.CopyAndSendTask;
import app.recognition.RecognizeOnlineTask;
import app.recognition.RemoteCancelTask;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

import org.evvora.autocaptions.utils.CaptionUtils;

public class RecognizeVclOnlineTaskQueue extends TaskQueue{

    private String language;
    private Uri audioUri;
    FutureTask resultTask;
    FutureTask copyTask;

    public RecognizeVclOnlineTaskQueue(Context context, String language, Uri audioUri){
        super(context);
        this.language = language;
        this.audioUri = audioUri;
    }

    @Override
    public void cancelAll(){
        // Stays null unless copy-and-send completed normally; only then is a remote cancel
        // requested.
        String code = null;
        // Cancel locally first so nothing waits on a running upload.
        super.cancelAll();
        try {
            // Reads the code only if copy-and-send already finished, because get() on a
            // cancelled copyTask throws. Any failure, including a call before
            // buildTasks, is logged and leaves code null.
            if (copyTask.isDone() && !copyTask.isCancelled()) {
                code = (String) copyTask.get();
            }
        } catch ( Exception error ) {
            CaptionUtils.logAnalyticsEvent("RecognizeVclOnlineTaskQueue", "futureTaskCopyAndSend.get error", error.toString());
        }

        if (code!= null){
            try {
                // Failure is logged and swallowed so the caller's cancel still returns normally.
                RemoteCancelTask.cancelRemote(code);
            } catch (Exception error) {
                CaptionUtils.logAnalyticsEvent("RecognizeVclOnlineQueue", "cancel error", error.toString());
            }
        }

    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // resultTask is the recognition future, not the last task. A cancelled or failed
        // recognition surfaces here as an unchecked exception.
        return (ResultPair<List<String>, Double>) resultTask.get();
    }

    @Override
    public void buildTasks(){

        // copy and send task
        CopyAndSendTask copyAndSendTask = new CopyAndSendTask(context, audioUri);
        listeners.add(copyAndSendTask);
        // Stored in a field because cancelAll reads its state and result.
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
    }

}
