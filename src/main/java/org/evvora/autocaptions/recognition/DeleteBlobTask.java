/*
 * Waits for the upload task's URL, then on a separate thread calls d() on the object that the
 * storage client returns for that URL's last path segment under "autocaps". The calling thread
 * blocks on a semaphore until that thread finishes. Failures are only logged, so call() returns
 * "ok" either way.
 */
package org.evvora.autocaptions.recognition;

import e.c.a.a.b0;
import e.c.a.a.c_2;
import e.c.a.a.f0.n;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.utils.CaptionUtils;

public class DeleteBlobTask implements ProgressCallable<String> {
    private FutureTask<String> resultTask;

    public DeleteBlobTask(FutureTask<String> resultTask) {
        this.resultTask = resultTask;
    }

    public static void deleteBlob(String input) throws InterruptedException {
        Semaphore doneSignal = new Semaphore(0);
        new Thread() {
            @Override
            public void run() {
                try {
                    String storageConnectionString = "BlobEndpoint=https://blobhost.example/;QueueEndpoint=https://queuehost.example/;FileEndpoint=https://filehost.example/;TableEndpoint=https://tablehost.example/;SharedAccessSignature=YOUR_SAS_TOKEN";
                    c_2 sac = c_2.x(storageConnectionString);
                    n container = sac.c().c("autocaps");
                    String blobName = input.substring(input.lastIndexOf("/")+1, input.length());
                    container.a(blobName).d();
                } catch (b0 storageException) {
                    CaptionUtils.trackAnalyticsEvent("RecognitionService","StorageException", storageException.toString());
                } catch (InvalidKeyException | URISyntaxException e) {
                    CaptionUtils.trackAnalyticsEvent("RecognitionService","InvalidKeyException | URISyntaxException", e.toString());
                } finally {
                    // In finally, so acquire below also returns if an exception not caught above
                    // ends the thread.
                    doneSignal.release();
                }
            }
        }.start();
        doneSignal.acquire();
    }

    @Override
    public String call() throws InterruptedException, ExecutionException {
        // Blocks until the upload finishes. If the upload threw, ExecutionException propagates and
        // nothing is deleted.
        String blobUrl = resultTask.get();
        deleteBlob(blobUrl);
        return "ok";
    }

    @Override
    public void setListener(ProgressListener listener) {}
}
