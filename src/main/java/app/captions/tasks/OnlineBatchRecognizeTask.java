/*
 * Waits for two upstream string results, looks up the RevenueCat app user id, then runs
 * TtsPoller.pollTts on a worker thread and returns its result. That result is null if the worker
 * failed or was interrupted. The worker lambda is built in the constructor but reads the fields
 * only when it runs, so call() must fill them before starting it.
 */
package app.captions.tasks;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.utils.AccountProvider;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.RewardedMinutesStore;

public class OnlineBatchRecognizeTask implements ProgressCallable {
    Thread worker;
    String result = null;
    private FutureTask secondTask;
    private FutureTask firstTask;
    private String firstResult = "";
    private String secondResult = "";
    private Context context;
    private TtsPoller userIdFetcher;
    private StageListener listener;
    /**
     * This instance's link, which only this instance's worker reads.
     */
    private String callbackUuid = "";


    public OnlineBatchRecognizeTask(FutureTask firstTask, FutureTask secondTask, String link, Context c) {
        // Arguments land by position. The two upstream results become link_audio and link_srt and
        // callbackUuid goes under language. The rewarded balance goes under param3, the RevenueCat
        // id under param2 and the credit balance under param4.
        this.worker = new Thread(() -> {
            try {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                int rewardedBalance = new RewardedMinutesStore(this.context).getBalance();
                int creditBalance = new CreditStore(this.context).getCredits();
                String appUserId = AccountProvider.getInstance(this.context).getUserId();
                result = this.userIdFetcher.pollTts(this.context, 77, appUserId, firstResult, secondResult, callbackUuid, null, rewardedBalance, userId, creditBalance, 205);
            } catch (Exception e) {
                PosthogTracker.trackError("RecognizeOnlineBatchApiCallable", "exception", e.toString());
            }
        });
        this.firstTask = firstTask;
        this.secondTask = secondTask;
        this.callbackUuid = link;
        this.context = c;
    }

    String userId = "null";

    @Override
    public void setListener(StageListener stageListener) {
        listener = stageListener;
    }

    @Override
    public String call() throws InterruptedException, ExecutionException {
        firstResult = (String) firstTask.get();
        secondResult = (String) secondTask.get();
        userIdFetcher = new TtsPoller(listener);
        userId = userIdFetcher.fetchAppUserId(context);
        // The listener must be set first, because a null listener fails here.
        listener.onStageProgress(5);

        // Thread.start makes the fields written above visible to the worker, and a second call()
        // on the same instance throws because a thread starts only once.
        worker.start();
        while (worker.isAlive()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                worker.interrupt();
                break;
            }
            if (Thread.currentThread().isInterrupted()) {
                worker.interrupt();
                break;
            }
        }

        return result;
    }
}
