/*
 * Translates recognition results in batches of limited size through the translation endpoint. The
 * constructor appends the source and target languages to the endpoint query. translate lets
 * TextBatcher extract and batch the texts, sends each batch's JSON with the subscription key,
 * collects the translations in batch order and reports progress to an optional listener.
 */
package org.evvora.autocaptions.utils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.recognition.ProgressCallable;

public class Translator {
    private String apiKey;
    private String endpointUrl = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0";
    g.a0 httpClient = new g.a0();
    private boolean batchMode;
    private ProgressCallable.ProgressListener progressListener = null;

    public Translator(String apiKey, String lang1, String lang2, boolean batchMode) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        this.apiKey = apiKey;
        this.batchMode = batchMode;
        // The language codes are appended exactly as given.
        this.endpointUrl += "&from=" + lang1;
        this.endpointUrl += "&to=" + lang2;
    }

    public void setProgressListener(ProgressCallable.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public List<String> translate(List<String> texts) throws IOException {
        if (texts == null || texts.size() == 0) {
            // Empty or null input gives null, not an empty list.
            return null;
        }

        g.z mediaType = g.z.f("application/json");
        TextBatcher batcher = new TextBatcher(texts);
        int numberOfBatches = batcher.splitIntoBatches(batchMode);
        List<String> resultTexts = new ArrayList<>();

        for (int i = 0; i < numberOfBatches; i++) {
            // An interrupt stops before the next batch, and the translations gathered so far are
            // returned.
            if (Thread.currentThread().isInterrupted()) break;

            String jsonBatch = batcher.buildBatchJson(i);
            g.d0 body = g.d0.c(jsonBatch, mediaType);
            g.c0.a builder = new g.c0.a();

            builder.h(this.endpointUrl);
            builder.f(body);
            builder.a("Ocp-Apim-Subscription-Key", this.apiKey);
            builder.a("Content-type", String.valueOf(body.b()));
            builder.a("Content-Length", String.valueOf(body.a()));

            g.c0 request = builder.b();
            g.e0 response = this.httpClient.A(request).e();
            if (response.Q()) {
                String jsonResponse = response.a().j();
                List<String> resultTextsForBath = batcher.parseTranslations(jsonResponse);
                resultTexts.addAll(resultTextsForBath);
            } else {
                // A failed response is logged and ends the translation with an IOException, so
                // the result never misses a batch.
                String errorMessage = String.valueOf(response.j());

                CaptionUtils.trackAnalyticsEvent("MyTranslator", "isSuccessful failed", errorMessage);
                throw new IOException("Translation request failed: " + errorMessage);
            }

            if (progressListener != null) {
                // Reported after each batch as the share of batches before it: with 4 batches, the
                // listener sees 0, 25, 50 and 75.
                double progress = (i / (double) numberOfBatches) * 100;
                progressListener.reportStatus((int) progress);
            }
        }

        return resultTexts;
    }
}
