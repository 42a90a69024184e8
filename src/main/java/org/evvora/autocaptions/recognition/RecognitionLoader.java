/*
 * Loads a RecognitionAccessState on a new background thread for each call. The free-video status
 * comes from the backend client, then the credit balance is read, then the pro-subscription check
 * runs. The check's callback builds the state and posts it to the main looper. load also hands
 * back the fetched status, so the caller can pass it to resume later.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.evvora.autocaptions.utils.SubscriptionChecker;

/**
 * Reads the access state off the main thread (the free-video client blocks) and hands it to the
 * main thread.
 */
public final class RecognitionLoader {
    public interface LoadCallback {
        void onLoaded(RecognitionAccessRepository.FreeVideoStatus status, RecognitionAccessState result);
    }

    public interface ResultCallback {
        void onResult(RecognitionAccessState result);
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread the
     * subscription check answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecognitionLoader(Context context) {
    }

    public void load(RecognitionRequest request, LoadCallback callback) {
        new Thread(() -> {
            RecognitionAccessRepository.FreeVideoStatus status = request.freeVideos.fetchStatus();
            // The status is captured here so the same object reaches both the callback and the
            // state built from it.
            deliver(request, status, result -> callback.onLoaded(status, result));
        }).start();
    }

    /**
     * After a return from the purchase screen the backend is asked again; otherwise the last
     * status is kept and only the balance and subscription are read anew.
     */
    public void resume(RecognitionAccessRepository.FreeVideoStatus lastStatus, RecognitionRequest request,
                       boolean waitingForPurchase, ResultCallback callback) {
        new Thread(() -> deliver(request,
                waitingForPurchase ? request.freeVideos.fetchStatus() : lastStatus, callback)).start();
    }

    private void deliver(RecognitionRequest request, RecognitionAccessRepository.FreeVideoStatus status,
                         ResultCallback callback) {
        // The balance is read on the worker thread before the subscription check starts. The
        // resulting state pairs a fresh balance with whichever status was passed in.
        int credits = request.credits.getCredits();
        // The state is built inside the posted runnable, and one onResult is posted per load or
        // resume call.
        SubscriptionChecker.checkProSubscription(isPro -> mainHandler.post(
                () -> callback.onResult(new RecognitionAccessState(status, credits, isPro))));
    }
}
