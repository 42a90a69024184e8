/*
 * Deletes the recording objects named by another task's result from the asr_input container.
 * call() blocks on that FutureTask for the object name. It then starts a detached thread that
 * deletes that name and the name with "f" appended, and returns "ok" without waiting for either
 * delete.
 */
package app.captions.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.utils.PosthogTracker;

public class DeleteRecordingsTask implements ProgressCallable {
    private FutureTask resultTask;

    public DeleteRecordingsTask(FutureTask resultTask) {
        this.resultTask = resultTask;
    }

    /**
     * Blocks until the delete completes; FirebaseBlob.delete treats an object that is already gone
     * as success.
     */
    private static void deleteRecording(String path) throws InterruptedException, ExecutionException {
        new FirebaseBlob("asr_input", path).delete();
    }

    @Override
    public void setListener(StageListener listener) {
    }

    @Override
    public String call() throws InterruptedException, ExecutionException {
        deleteRecordingsAsync ((String) resultTask.get());
        return "ok";
    }

    public static void deleteRecordingsAsync(String path) {
        Thread cleanup = new Thread(() -> {
            try {
                deleteRecording(path);
                // Runs only if the first delete succeeded, because an exception jumps straight to
                // the catch.
                deleteRecording(path + "f");
            } catch (Exception callableException) {
                PosthogTracker.trackError("deleteRecordingsBlobUri", "Exception", callableException.toString());
            }
        });
        cleanup.start();
    }
}
