/*
 * Online batch recognition in four steps: setup, copy and send, batch recognition and blob
 * deletion. The send step's result is a link that both the recognizer and the delete step read
 * through sendTask. getResult reads the recognition step through resultTask, not the last task,
 * because deletion runs after it. cancelAll waits for the send step first so that an uploaded blob
 * can still be deleted once the queue is cancelled.
 */
package org.evvora.autocaptions.recognition2;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.recognition.CopyAndSendTask;
import org.evvora.autocaptions.recognition.DeleteBlobTask;
import org.evvora.autocaptions.recognition.OnlineBatchRecognizeTask;
import org.evvora.autocaptions.recognition.ProgressCallable;
import org.evvora.autocaptions.recognition.SetupOnlineCallable;
import org.evvora.autocaptions.utils.CaptionUtils;

public class OnlineBatchTaskQueue extends BaseTaskQueue {
    private String language;
    private Uri uri;
    /**
     * The third step. Its pair of texts and a number is what getResult returns.
     */
    FutureTask resultTask;
    /**
     * The second step. It is kept so the recognizer, the delete step and cancelAll can all read
     * the link it produces.
     */
    FutureTask sendTask;

    public OnlineBatchTaskQueue(Context context, String language, Uri uri) {
        super(context);
        this.language = language;
        this.uri = uri;
    }

    @Override
    public void cancelAll() {
        String resultLink = null;
        try {
            // Blocks until the send step ends, so cancelling mid-upload returns only after the
            // upload completes. A failure or interrupt is logged and leaves resultLink null, which
            // skips the delete.
            resultLink = (String)sendTask.get();
        } catch (Exception e) {
            CaptionUtils.trackAnalyticsEvent("RecognizeOnlineBatchApiTaskQueue", "futureTaskCopyAndSend.get error", e.toString());
        }

        // This also cancels the queued delete step, so the blob is deleted directly below instead.
        super.cancelAll();

        if (resultLink != null) {
            try {
                DeleteBlobTask.deleteBlob(resultLink);
            } catch (Exception e) {
                CaptionUtils.trackAnalyticsEvent("RecognizeOnlineBatchApiTaskQueue", "cancel error", e.toString());
            }
        }
    }

    @Override
    public d.h.p.d_2<List<String>, Double> getResult() {
        try {
            // Blocks until the recognition step finishes; any failure is rethrown unchanged.
            return (d.h.p.d_2<List<String>, Double>) resultTask.get();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void prepare() {
        ProgressCallable pc;
        FutureTask ft;

        pc = new SetupOnlineCallable(context, false);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

        pc = new CopyAndSendTask(context, uri);
        listeners.add(pc);
        sendTask = new FutureTask(pc);
        tasks.add(sendTask);

        // ft still holds the setup task here, so the recognizer gets the setup future and the send
        // future.
        pc = new OnlineBatchRecognizeTask(ft, sendTask, language);
        listeners.add(pc);
        resultTask = new FutureTask(pc);
        tasks.add(resultTask);

        // The delete step reads the link from sendTask and runs last, after recognition has used
        // the blob.
        pc = new DeleteBlobTask(sendTask);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets any throwable leave as itself; the RuntimeException return type
        // only lets callers write throw.
        throw (T) thrown;
    }

}
