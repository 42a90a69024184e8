/*
 * Offline recognition in two steps: a setup step for the chosen language, then a recognition step
 * that receives the setup FutureTask and the Uri. getResult waits for the last step and returns
 * its pair of texts and a number.
 */
package org.evvora.autocaptions.recognition2;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.recognition.OfflineRecognizeTask;
import org.evvora.autocaptions.recognition.ProgressCallable;
import org.evvora.autocaptions.recognition.SetupOfflineCallable;

public class UriTaskQueue extends BaseTaskQueue {
    private String language;
    private Uri uri;

    public UriTaskQueue(Context context, String language, Uri uri) {
        super(context);
        this.language = language;
        this.uri = uri;
    }

    @Override
    public d.h.p.d_2<List<String>, Double> getResult() {
        try {
            // The last task is the offline recognition step, and get blocks until it finishes.
            // Failures are rethrown unchanged.
            return (d.h.p.d_2<List<String>, Double>) tasks.get(tasks.size() - 1).get();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void prepare() {
        ProgressCallable pc;
        FutureTask ft;
        pc = new SetupOfflineCallable(context, language);
        listeners.add(pc);
        ft = new FutureTask(pc);
        tasks.add(ft);

        // The recognizer is handed the setup future so it can read that step's outcome.
        pc = new OfflineRecognizeTask(ft, context, uri);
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
