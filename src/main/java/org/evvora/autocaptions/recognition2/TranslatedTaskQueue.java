/*
 * Batch recognition followed by translation, in six steps at fixed indexes: 0 setup, 1 send, 2
 * recognition, 3 blob deletion, 4 a second setup built with true, and 5 translation. The
 * translation step receives the second setup future and the recognition future. getResult returns
 * the recognition pair, and getTexts returns the translated list from the last step. cancelAll
 * relies on the send step sitting at index 1.
 */
package org.evvora.autocaptions.recognition2;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.recognition.CopyAndSendTask;
import org.evvora.autocaptions.recognition.DeleteBlobTask;
import org.evvora.autocaptions.recognition.OnlineBatchRecognizeTask;
import org.evvora.autocaptions.recognition.ProgressCallable;
import org.evvora.autocaptions.recognition.SetupOnlineCallable;
import org.evvora.autocaptions.recognition.TranslateOnlineCallable;
import org.evvora.autocaptions.utils.CaptionUtils;

public class TranslatedTaskQueue extends BaseTaskQueue {
    private String sourceLanguage;
    private String targetLanguage;
    private Uri uri;
    /**
     * The recognition step at index 2. The translation step reads it, and getResult returns its
     * value.
     */
    FutureTask resultTask;

    public TranslatedTaskQueue(Context context, String sourceLanguage, String targetLanguage, Uri uri) {
        super(context);
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.uri = uri;
    }

    @Override
    public void cancelAll() {
        String resultLink = null;
        try {
            // The send task is second in the queue. Waiting for it gives the blob's link, which the
            // queued delete task would have used.
            resultLink = (String) tasks.get(1).get();
        } catch (Exception e) {
            // On failure resultLink stays null, so no direct delete is attempted after cancelling.
            CaptionUtils.trackAnalyticsEvent("TranslatedTaskQueue", "send get error", e.toString());
        }

        // Cancelling here also stops the queued delete step, which is why the blob is deleted
        // directly below.
        super.cancelAll();

        if (resultLink != null) {
            try {
                DeleteBlobTask.deleteBlob(resultLink);
            } catch (Exception e) {
                CaptionUtils.trackAnalyticsEvent("TranslatedTaskQueue", "cancel error", e.toString());
            }
        }
    }

    @Override
    public d.h.p.d_2<List<String>, Double> getResult() {
        try {
            // Returns the recognition result in the source language. The translated texts come
            // from getTexts.
            return (d.h.p.d_2<List<String>, Double>) resultTask.get();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<String> getTexts() throws InterruptedException, ExecutionException {
        // Blocks on the translation step, the last one added by prepare, and casts its value to a
        // list of strings.
        return (List<String>) tasks.get(tasks.size() - 1).get();
    }

    @Override
    public void prepare() {
        ProgressCallable pc;
        FutureTask ft;

        pc = new SetupOnlineCallable(context, false);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);
        // ft is reused for the send step next, so the setup future is saved for the recognizer.
        FutureTask setupTask = ft;

        pc = new CopyAndSendTask(context, uri);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

        // ft is the send task at this point, so the recognizer gets both the setup future and the
        // send future.
        pc = new OnlineBatchRecognizeTask(setupTask, ft, sourceLanguage);
        listeners.add(pc);
        resultTask = new FutureTask(pc);
        tasks.add(resultTask);

        // ft still holds the send task, so the delete step reads the same link the recognizer
        // used.
        pc = new DeleteBlobTask(ft);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

        // A second setup step, built with true, that runs after deletion and before translation.
        pc = new SetupOnlineCallable(context, true);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

        // tasks.get(tasks.size() - 1) is the second setup step just added, at index 4.
        pc = new TranslateOnlineCallable(tasks.get(tasks.size() - 1), resultTask, sourceLanguage, targetLanguage, true);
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
