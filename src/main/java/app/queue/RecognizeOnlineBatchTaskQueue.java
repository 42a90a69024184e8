/*
 * Runs a batch recognition of an audio file through four queued steps: setup, copying and sending
 * the audio, recognition that takes both earlier futures, and a remote cancel step tied to the
 * copy future. resultTask and copyTask keep references to two of those futures. The result is not
 * the last task, and cancellation needs the code that copy-and-send returns. cancelAll cancels
 * every local future and, when copy-and-send has already returned a code, also asks for the remote
 * job to be cancelled.
 */
package app.queue;

import android.content.Context;
import android.net.Uri;

import app.recognition.CopyAndSendTask;
import app.recognition.OnlineBatchRecognizeTask;
import app.recognition.RemoteCancelTask;
import app.recognition.SetupOnlineCallable;

import app.util.ResultPair;

import java.util.List;
import java.util.concurrent.FutureTask;

import lombok.SneakyThrows;

import org.evvora.autocaptions.utils.CaptionUtils;

public class RecognizeOnlineBatchTaskQueue extends TaskQueue{

    private String language;
    private Uri audioUri;
    /**
     * Recognition future, read by getResult instead of the last task, which is the remote cancel
     * step.
     */
    FutureTask resultTask;
    /**
     * Copy-and-send future. Its String result is the code passed to RemoteCancelTask.cancelRemote,
     * and it stays null until buildTasks runs.
     */
    FutureTask copyTask;

    public RecognizeOnlineBatchTaskQueue(Context context, String language, Uri audioUri){
        super(context);
        this.language = language;
        this.audioUri = audioUri;
    }

    @Override
    public void cancelAll(){
        String code = null;
        try {
            // Reads the remote code only if copy-and-send has already finished, without waiting.
            // On failure, cancellation, or before buildTasks, the exception is logged and code stays null.
            if (copyTask.isDone()) {
                code = (String) copyTask.get();
            }
        } catch ( Exception error ) {
            CaptionUtils.logAnalyticsEvent("RecognizeOnlineBatchApiTaskQueue", "futureTaskCopyAndSend.get error", error.toString());
        }

        // Local cancellation comes after the code has been read and before the remote request.
        // cancel(true) interrupts the running step and keeps queued ones from ever running.
        super.cancelAll();

        if (code!= null) {
            try {
                // A failed remote request is only logged, so cancelAll does not throw from here.
                RemoteCancelTask.cancelRemote(code);
            } catch (Exception error) {
                CaptionUtils.logAnalyticsEvent("RecognizeOnlineBatchApiTaskQueue", "cancel error", error.toString());
            }
        }

    }

    @SneakyThrows
    @Override
    public ResultPair<List<String>, Double> getResult(){
        // Waits for recognition. If cancelAll ran first, get throws CancellationException, which
        // propagates unchecked.
        return (ResultPair<List<String>, Double>) resultTask.get();
    }

    @Override
    public void buildTasks(){

        //setup task
        SetupOnlineCallable setupOnlineTask = new SetupOnlineCallable(context, false);
        listeners.add(setupOnlineTask);
        FutureTask futureTaskSetup = new FutureTask<>(setupOnlineTask);
        tasks.add(futureTaskSetup);

        // copy and send task
        CopyAndSendTask copyAndSendTask = new CopyAndSendTask(context, audioUri);
        listeners.add(copyAndSendTask);
        // Kept in a field so cancelAll can check whether it is done and read its code.
        copyTask = new FutureTask<>(copyAndSendTask);
        tasks.add(copyTask);

        //recognition task
        OnlineBatchRecognizeTask onlineRecognitionTask = new OnlineBatchRecognizeTask(futureTaskSetup, copyTask, language);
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
