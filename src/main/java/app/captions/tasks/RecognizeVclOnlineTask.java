/*
 * Sends text from an earlier task to online recognition with a caller-supplied API key and returns
 * the response. call() waits for the input, creates a RecognitionPoller on the listener, fetches a
 * session key and reports the start stage. It then gathers the current rewarded minutes, credits
 * and user id for pollRecognition. Polling failures are logged under this class's label and
 * rethrown.
 */
package app.captions.tasks;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.AccountProvider;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.RewardedMinutesStore;

public class RecognizeVclOnlineTask implements ProgressCallable  {
    private ProgressCallable.StageListener listener;
    private String inputText = "";
    private FutureTask pendingInput;

    private Context context;
    private final AsrAccess config;
    /**
     * This field holds the language given to this instance at construction.
     */
    private String language = "";
    private RecognitionPoller recognizer;
    /**
     * Passed unchanged to pollRecognition; it may be null.
     */
    private String apiKey;

    /**
     * Holds the literal "null" until call() stores the id fetched from the poller.
     */
    String sessionKey = "null";

    public RecognizeVclOnlineTask(FutureTask recognitionTask, String lang, Context c, String apiKey, AsrAccess config) {
        this.pendingInput = recognitionTask;
        this.language = lang;
        this.context = c;
        this.apiKey = apiKey;
        this.config = config;
    }

    @Override
    public void setListener(StageListener listener) {
        this.listener = listener;
    }

    @Override
    public String call() throws InterruptedException, ExecutionException {
        inputText = (String) pendingInput.get();
        // Uses the listener without a null check, both here and just below, so it must be set
        // before call().
        recognizer = new RecognitionPoller(listener);
        sessionKey = recognizer.fetchAppUserId(context);
        listener.onMessage(
                10,
                context.getString(R.string.recognition_stage_started)
        );
        // Lets a cancellation that arrived during the blocking get or fetch stop the run before
        // recognition starts.
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        String resp;

        // Minute and credit balances are read at call time, not at construction.
        RewardedMinutesStore store = new RewardedMinutesStore(context);
        int minutesToSend = store.getBalance();

        CreditStore credit_store =  new CreditStore(context);
        int creditsToSend = credit_store.getCredits();
        String user =
                AccountProvider.getInstance(context).getUserId();
        try {
            // The 33 here takes the place of the 77 used by RecognizeOnlineBatchTask; the other
            // arguments follow the same order.
            resp = recognizer.pollRecognition(context, 33, user, inputText, language, apiKey, minutesToSend, sessionKey, creditsToSend, 205, config);
        } catch (Exception e) {
            PosthogTracker.trackError("RecognizeVclOnlineCallable", "exception", e.toString());
            throw e;
        }
        return resp;
    }
}
