/*
 * Uploads the media at a content Uri on a background thread and returns the resulting blob name.
 * call() starts the CopyThread, then polls the done semaphore once a second. The thread stores
 * blobUri through the static accessors and releases done whether the upload worked or not. If the
 * caller is interrupted, call() interrupts the thread and rethrows; a null blobUri after the
 * release becomes an exception.
 */
package app.captions.tasks;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.utils.PosthogTracker;

public class CopyAndSendTaskOnline implements ProgressCallable {
    private final Context context;
    private ProgressCallable.StageListener listener;
    private String blobUri = null;
    Uri sourceUri;
    /**
     * Starts with no permits, and CopyThread releases one when it finishes, so tryAcquire succeeds
     * only after the upload attempt has ended.
     */
    Semaphore done = new Semaphore(0);
    /**
     * Created along with the task but started only by call(); a Thread can be started once, so
     * call() cannot run twice on one instance.
     */
    Thread copyThread = new CopyThread(this);

    public CopyAndSendTaskOnline(Context context, Uri uri, boolean temporaryForOnline) {
        this.context = context;
        this.sourceUri = uri;
    }

    /**
     * These package-level static accessors let CopyThread read and write the private state of its
     * owning task.
     */
    static Context getContext(CopyAndSendTaskOnline task) {
        return task.context;
    }

    static ProgressCallable.StageListener getListener(CopyAndSendTaskOnline task) {
        return task.listener;
    }

    static void setBlobUri(CopyAndSendTaskOnline task, String blobUri) {
        task.blobUri = blobUri;
    }

    static void reportError(CopyAndSendTaskOnline task, String function, String message) {
        task.logMessage(function, message);
    }

    private void logMessage(String function, String message) {
        PosthogTracker.trackError("CopyAndSendTaskOnline", function, message);
    }

    @Override
    public void setListener(StageListener listener) {
        this.listener = listener;
    }

    @Override
    public String call() throws Exception {
        copyThread.start();
        while (!done.tryAcquire()) {
            if (Thread.currentThread().isInterrupted()) {
                copyThread.interrupt();
                throw new InterruptedException();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                copyThread.interrupt();
                throw e;
            }
        }
        // Null here means the upload threw before setBlobUri ran, or it returned null.
        if (blobUri == null) {
            PosthogTracker.trackError("SrtCopyAndSendTaskOnline", "recordingsBlobUri", "null");
            throw new Exception("SrtCopyAndSendTaskOnline recordingsBlobUri == null");
        }
        return blobUri;
    }
}
