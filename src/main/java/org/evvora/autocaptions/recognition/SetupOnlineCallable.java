/*
 * Fetches a subscription key with one Volley GET request and returns it as a string; useTranslate
 * picks which endpoint is queried. The response and error callbacks both release a semaphore that
 * call() polls every 100 ms, so an interrupt can cancel the request. If the key is still empty
 * after the wait, whether from an error or a cancel, call() throws.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public class SetupOnlineCallable implements ProgressCallable<String> {
    private RequestQueue session;
    private Context context;
    private boolean useTranslate;

    public SetupOnlineCallable(Context context, boolean useTranslate) {
        this.context = context;
        this.useTranslate = useTranslate;
    }

    @Override
    public void setListener(ProgressCallable.ProgressListener listener) {
    }

    @Override
    public String call() throws Exception {
        // Debug logging is switched off both before and after the queue is created.
        VolleyLog.DEBUG = false;
        session = Volley.newRequestQueue(context);
        VolleyLog.DEBUG = false;

        final Semaphore semaphore = new Semaphore(0);
        // Starts empty so that an error or a cancelled request is caught by the length check
        // below.
        final AtomicReference<String> subscriptionKey = new AtomicReference<String>("");

        String uri = "https://functions.example/api/HttpTriggerRecoMy?code=YOUR_RECOGNITION_FUNCTION_KEY";
        if (useTranslate) uri = "https://functions.example/api/HttpTriggerTranslate?code=YOUR_TRANSLATION_FUNCTION_KEY";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                response -> {
                    subscriptionKey.set(response);
                    semaphore.release();
                },
                error -> {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("error", error.toString());
                    Analytics.trackEvent("SetupOnlineCallable", properties);

                    semaphore.release();
                });
        // Sets a 5000 ms timeout, up to 5 retries and the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



        session.add(stringRequest);

        // poll the semaphore so the wait can be interrupted
        int miliseconds = 100;
        while(!semaphore.tryAcquire()) {
            try {
                Thread.sleep(miliseconds);
            } catch(InterruptedException e) {
                stringRequest.cancel();
                break;
            }

            if (Thread.currentThread().isInterrupted()) {
                stringRequest.cancel();
                break;
            }
        }
        // The queue is stopped whether or not a response arrived.
        session.stop();
        if(subscriptionKey.get().length() == 0) {
            throw new Exception("SetupOnlineCallable error");
        }
        // AtomicReference.toString returns the string of the held value, so this returns the key
        // itself.
        return String.valueOf(subscriptionKey);
    }
}
