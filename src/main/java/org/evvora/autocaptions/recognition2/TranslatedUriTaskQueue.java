/*
 * Online recognition of a Uri followed by translation, in four steps: setup, recognition, a second
 * setup built with true, and translation. The translation step receives the second setup future
 * and the recognition future. getResult returns the source-language recognition pair, and getTexts
 * returns the translated list from the last step. Nothing is uploaded, so the inherited cancelAll
 * is enough.
 */
package org.evvora.autocaptions.recognition2;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.recognition.ProgressCallable;
import org.evvora.autocaptions.recognition.RecognizeOnlineCallable;
import org.evvora.autocaptions.recognition.SetupOnlineCallable;
import org.evvora.autocaptions.recognition.TranslateOnlineCallable;

public class TranslatedUriTaskQueue extends BaseTaskQueue {
    private String sourceLanguage;
    private String targetLanguage;
    private Uri uri;
    /**
     * The second step. It is kept both for getResult and as the translation step's input.
     */
    private FutureTask resultTask;

    public TranslatedUriTaskQueue(Context context, String sourceLanguage, String targetLanguage, Uri uri) {
        super(context);
        this.targetLanguage = targetLanguage;
        this.sourceLanguage = sourceLanguage;
        this.uri = uri;
    }

    @Override
    public d.h.p.d_2<List<String>, Double> getResult() {
        try {
            // Blocks until recognition finishes; any failure is rethrown unchanged.
            return (d.h.p.d_2<List<String>, Double>) resultTask.get();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<String> getTexts() throws InterruptedException, ExecutionException {
        // Blocks on the translation step and casts its value to a list of strings.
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

        // ft is the setup task here, so the recognizer gets that future.
        pc = new RecognizeOnlineCallable(ft, context, uri, sourceLanguage);
        listeners.add(pc);
        resultTask = new FutureTask(pc);
        tasks.add(resultTask);

        pc = new SetupOnlineCallable(context, true);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

        // tasks.get(tasks.size() - 1) is the second setup step just added. This queue passes false
        // as the last argument, where the batch queue passes true.
        pc = new TranslateOnlineCallable(tasks.get(tasks.size() - 1), resultTask, sourceLanguage, targetLanguage, false);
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
