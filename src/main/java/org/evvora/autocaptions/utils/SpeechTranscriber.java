/*
 * Runs continuous recognition through the Azure Speech SDK with word-level timestamps and collects
 * the JSON of each final phrase. startRecognition must come first, to build the recognizer and
 * attach the handlers; startContinuous then blocks until recognition has started, and
 * stopContinuous stops it and closes the recognizer. Partial results drive progress and word-count
 * reports to the listener set with setListener, and they also count the minutes of audio.
 * getResultsAndCharge passes that count to the MinutesManager's useMinutes and returns the
 * phrases. A cancel event clears the flag that callers poll through isRunning.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.recognition.ProgressCallable;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechTranscriber {
    private interface Callback<T> {
        void onResult(T result);
    }

    /**
     * The region is fixed for all instances and is combined with the subscription key in the
     * constructor.
     */
    private static String region = "eastus";
    /**
     * One cached pool shared by every instance; awaitThen uses it to wait on futures away from the
     * caller's thread.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private ProgressCallable.ProgressListener listener;
    private SpeechConfig speechConfig = null;
    SpeechRecognizer recognizer = null;
    MinutesManager minutesManager = null;
    /**
     * Whole minutes counted so far by onRecognizing; it only grows, at most one step per partial
     * result.
     */
    int recognizedMinutes = 0;

    /**
     * Total ticks handed to startRecognition; onRecognizing divides by it to get the percentage.
     */
    private long offsetTicks = 0;
    private boolean running = true;
    /**
     * Registered for both the recognizing and the recognized events; onRecognitionResult tells
     * them apart by the result reason.
     */
    EventHandler<SpeechRecognitionEventArgs> recognizingHandler = new EventHandler<SpeechRecognitionEventArgs>() {
        @Override
        public void onEvent(Object o, SpeechRecognitionEventArgs speechRecognitionEventArgs) {
            String jsonResult = speechRecognitionEventArgs.getResult().getProperties().getProperty(PropertyId.SpeechServiceResponse_JsonResult);
            ResultReason reason = speechRecognitionEventArgs.getResult().getReason();
            String result = speechRecognitionEventArgs.getResult().getText();

            onRecognitionResult(reason, jsonResult, result);
        }
    };

    EventHandler<SpeechRecognitionCanceledEventArgs> canceledHandler = new EventHandler<SpeechRecognitionCanceledEventArgs>() {
        @Override
        public void onEvent(Object o, SpeechRecognitionCanceledEventArgs e) {
            running = false;
        }
    };

    /**
     * Counts words in final phrases only; onRecognizing adds the words of the current partial
     * phrase when it reports.
     */
    int wordCount = 0;
    private final List<String> results = new ArrayList<String>();

    public SpeechTranscriber(Context context, String subscriptionKey, String language) {
        minutesManager = new MinutesManager(context);
        speechConfig = SpeechConfig.fromSubscription(subscriptionKey, region);
        speechConfig.requestWordLevelTimestamps();
        speechConfig.setSpeechRecognitionLanguage(language);
    }

    private void closeRecognizer(Void aVoid) {
        recognizer.close();
        recognizer = null;
    }

    private void addResult(String jsonResult, String result) {
        results.add(jsonResult);

        // Empty text still keeps its JSON but adds no words; otherwise words are split on
        // whitespace runs, so "a  b c" counts 3.
        if (!result.isEmpty()) {
            String[] words = result.split("\\s+");
            wordCount += words.length;
        }
    }

    private void onRecognitionResult(ResultReason reason, String jsonResult, String result) {
        // Final results, spoken or translated, are stored; partial ones only update progress; any
        // other reason is ignored.
        if (reason == ResultReason.RecognizedSpeech || reason == ResultReason.TranslatedSpeech) {
            addResult(jsonResult, result);
        } else if (reason == ResultReason.RecognizingSpeech || reason == ResultReason.TranslatingSpeech) {
            onRecognizing(jsonResult, result);
        }
    }

    private void onRecognizing(String jsonResult, String result) {
        double cumulatedMinutes = 0;
        double percentage = 0;
        try {
            JSONObject jsonRootObject = new JSONObject(jsonResult);
            long duration = jsonRootObject.getInt("Duration");
            long offset = jsonRootObject.getLong("Offset");

            // offset and duration are counted in ticks of 1E7 per second
            long ticks = offset + duration;
            // Example: 5e7 ticks with offsetTicks 1e8 give 100 * (0.5 / 10) = 5, reported as the
            // int 5.
            percentage = 100.0 * (ticks / (double) offsetTicks / 10.0); //percent

            // ticks / 60 is long division before the conversion, so 1,200,000,000 ticks (120 s)
            // give 20,000,000 and then 2.0 minutes.
            double cumulatedMinutesConst = ticks / 60;
            cumulatedMinutes = cumulatedMinutesConst / 1E7;
            // Advances by one per event at most, so going from 0 to a cumulated 2.0 minutes takes
            // two partial results.
            if (cumulatedMinutes > recognizedMinutes) {
                recognizedMinutes += 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int wordCount2 = 0;
        if (!result.isEmpty()) {
            String[] words = result.split("\\s+");
            wordCount2 += words.length;
        }
        // The reported count is final-phrase words plus the words of the phrase still being
        // recognized; setListener must have run before partial results arrive.
        this.listener.reportPartialResult((int) percentage, String.valueOf(this.wordCount + wordCount2));
    }

    /**
     * Waits on the future on a pool thread and then runs the callback there; the Future from
     * submit is not kept, so an exception from get or from the callback never reaches the caller.
     */
    private <T> void awaitThen(Future<T> future, SpeechTranscriber.Callback<T> callback) {
        executor.submit(() -> {
            T result = future.get();
            callback.onResult(result);
            return null;
        });
    }

    /**
     * Unlike stopContinuous, this does not stop recognition first; a null recognizer is skipped,
     * and a failing close is only logged.
     */
    public void releaseRecognizer() {
        try {
            if (recognizer != null) {
                recognizer.close();
                recognizer = null;
            }
        } catch (Exception ex) {
            Log.e("AUTOCAPTIONS", Log.getStackTraceString(ex));
        }
    }

    /**
     * Returns the field itself rather than a copy, so phrases recognized later still append to it.
     */
    public List<String> getResultsAndCharge () {
        minutesManager.useMinutes(recognizedMinutes);
        CaptionUtils.trackAnalyticsEvent("MyRecognizer", "minutes spent", String.valueOf(recognizedMinutes));
        return this.results;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Must precede startContinuous, which uses the recognizer built here.
     */
    public void startRecognition(AudioConfig audioConfig, long offsetTicks) {
        this.offsetTicks = offsetTicks;
        recognizer = new SpeechRecognizer(speechConfig, audioConfig);
        recognizer.recognizing.addEventListener(recognizingHandler);
        recognizer.recognized.addEventListener(recognizingHandler);
        recognizer.canceled.addEventListener(canceledHandler);
    }

    public void setListener(ProgressCallable.ProgressListener listener) {
        this.listener = listener;
    }

    public void startContinuous() throws InterruptedException, ExecutionException {
        // With zero permits, acquire blocks until the pool thread releases after the start future
        // resolves.
        Semaphore stopRecognitionSemaphore = new Semaphore(0);
        Future<Void> task = recognizer.startContinuousRecognitionAsync();
        // The start has already completed here, so the wait below only passes through the pool
        // thread once.
        task.get();
        awaitThen(task, result -> stopRecognitionSemaphore.release());
        stopRecognitionSemaphore.acquire();
    }

    /**
     * The recognizer is closed and nulled before this returns, so startRecognition is
     * needed before starting again.
     */
    public void stopContinuous() throws InterruptedException, ExecutionException {
        // Waits for the stop to finish before the recognizer is closed.
        Future<Void> task = recognizer.stopContinuousRecognitionAsync();
        task.get();
        closeRecognizer(null);
    }

}
