/*
 * Sends one GET request to a remote function and waits for its text reply. The listener classes
 * either store the answer in an AtomicReference or log the error, and in both cases release a
 * semaphore, which call polls every 100 ms. An empty reply, an error or an interrupt all end in an
 * exception.
 */
package app.recognition;

import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;

import e3.u_2;
import e3.v_2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public class SetupOnlineCallable implements AppTask<String> {
    private Context context;
    private boolean online;

    private e3.o_2 requestQueue;

    public SetupOnlineCallable(Context ctx, boolean isOnline) {
        context = ctx;
        online = isOnline;
    }

    static public void completeWith(AtomicReference result, Semaphore semaphore, String answer) {
        storeResult(result, semaphore, answer);
    }

    static public void failWith(Semaphore semaphore, u_2 error) {
        reportError(semaphore, error);
    }

    /**
     * Sets the answer before releasing, so the thread that acquires the permit sees it.
     */
    static private void storeResult(AtomicReference result, Semaphore semaphore, String answer) {
        result.set(answer);
        semaphore.release();
    }

    /**
     * Releases without setting a result, so the result stays empty and call throws.
     */
    static private void reportError(Semaphore semaphore, u_2 error) {
        Map<String, String> args = new HashMap<>();
        args.put("error", error.toString());
        Analytics.trackEvent("SetupOnlineCallable", args);
        semaphore.release();
    }


    @Override
    public void setProgressListener(AppTask.ProgressListener progressListener) {

    }

    @Override
    public String call() throws Exception {
        v_2.b = false;
        requestQueue = f3.o_2.a(context);
        v_2.b = false;

        Semaphore semaphore = new Semaphore(0);

        String sURL = "https://functions.example/api/";

        AtomicReference<String> result = new AtomicReference<>("");

        // The online flag picks which function is called; each has its own key.
        if (!online) {
            sURL += "HttpTriggerRecoMy0222";
            sURL += "?code=RECOGNITION_FUNCTION_KEY";
        } else {
            sURL += "HttpTriggerTranslate0222";
            sURL += "?code=TRANSLATION_FUNCTION_KEY";
        }

        // method 0 is GET
        f3.m_2 request = new f3.m_2(0, sURL, new OnlineResultListener(result, semaphore),
                new OnlineErrorListener(semaphore));
        request.R(new e3.e_2(5000, 5, 1.0f));

        requestQueue.a(request);

        // An interrupt of the calling thread calls h() on the request and stops waiting.
        while (!semaphore.tryAcquire()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exc) {
                request.h();
                break;
            }

            if (Thread.currentThread().isInterrupted()) {
                request.h();
                break;
            }
        }

        if (result.get().length() == 0)
            throw new Exception("SetupOnlineCallable error");

        // AtomicReference.toString returns String.valueOf of its value, so this is the answer
        // text.
        return String.valueOf(result);
    }
}
