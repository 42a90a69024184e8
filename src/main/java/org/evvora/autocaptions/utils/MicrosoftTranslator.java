/*
 * Translates caption text by batching it with BatchSplitter, posting each batch to the translation
 * endpoint and collecting the returned strings in order. The constructor fixes the source and
 * target languages in the endpoint query. setProgressListener optionally attaches a listener.
 * translate then sends the batches one after another on the calling thread and reports progress
 * after each one.
 */
package org.evvora.autocaptions.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.recognition.AppTask;

public class MicrosoftTranslator {

    /**
     * The constructor appends the from and to parameters to this once per instance.
     */
    String endpointUrl = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0";
    v9.x_2 httpClient = new v9.x_2();
    private String subscriptionKey;

    private boolean isBatchResult;

    private boolean fromWords;

    private AppTask.ProgressListener2 progressListener = null;

    /**
     * When fromWords is true, locale must have at least two characters, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public MicrosoftTranslator(String key, String locale, String to, boolean isBatchResult, boolean fromWords) {
        this.subscriptionKey = key;
        this.isBatchResult = isBatchResult;
        this.fromWords = fromWords;

        // Word mode uses only the two-letter language code
        String from = fromWords ? locale.substring(0, 2) : locale;

        endpointUrl += "&from=" + from;
        endpointUrl += "&to=" + to;

    }

    public void setProgressListener(AppTask.ProgressListener2 listener){
        this.progressListener = listener;
    }

    /**
     * Returns null for null or empty input; otherwise it returns the translations of all batches
     * in order. Interruption is checked before each batch, and on interruption the strings
     * gathered so far are returned.
     */
    public List<String> translate(List<String> texts)
            throws IOException {
        if (texts == null || texts.size() == 0){
            return null;
        }

        v9.w_2 mediaType = v9.w_2.f("application/json");

        BatchSplitter batcher = new BatchSplitter(texts);

        int n_batches;
        if (fromWords){
            n_batches = batcher.splitWords();
        }
        else{
            n_batches = batcher.splitPhrases(this.isBatchResult);
        }

        List<String> translations = new ArrayList<>();

        for (int i=0; i<n_batches; i++){
            if (Thread.currentThread().isInterrupted()){
                break;
            }

            String strBatchJson = batcher.getBatchJson(i);

            String batchJson = strBatchJson;
            v9.a0_2 batchRequestBody = v9.a0_2.c(batchJson, mediaType);

            v9.z_2 request =  new v9.z_2.a_2()
                    .h(endpointUrl)
                    .f(batchRequestBody)
                    .a("Ocp-Apim-Subscription-Key", subscriptionKey)
                    .a("Content-type", String.valueOf(batchRequestBody.b()))
                    .a("Content-Length", String.valueOf(batchRequestBody.a()))
                    .b();

            v9.b0_2 batchResponse = httpClient.u(request).h();

            // A response for which N() is false is logged and turned into an IOException, so
            // translations from earlier batches are dropped.
            if (batchResponse.N()){
                 String s = batchResponse.a().k();
                 List<String> tx = batcher.parseTranslations(s);
                 translations.addAll(tx);
            }
            else{
                CaptionUtils.logAnalyticsEvent("MyTranslator","isSuccessful failed", String.valueOf(batchResponse.k()));
                throw new IOException("Translation request failed with status " + batchResponse.k());
            }

            if (this.progressListener != null ){
                // Progress is the finished batch's index over the batch count: with 4 batches the
                // values are 0, 25, 50 and 75, so 100 is never sent from here.
                this.progressListener.onProgress((int) (((double) i  / (double) n_batches) * 100));
            }
        }

        return translations;
    }

}
