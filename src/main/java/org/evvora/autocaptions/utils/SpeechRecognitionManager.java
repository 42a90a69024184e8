/*
 * Runs continuous speech recognition through the speech SDK and collects the JSON of each final
 * phrase. The constructor sets the subscription, a fixed region, word-level timestamps and the
 * language; start then creates the recognizer for an audio source and attaches the handlers.
 * Interim results report progress and a running word count to the result listener, while final
 * results are stored and counted. A cancellation clears the running flag. The call order is
 * constructor, setResultListener, start, startRecognition, stopRecognition, then
 * finishAndGetResults, which charges the counted minutes and returns the stored JSON.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.util.Log;

import app.recognition.AppTask;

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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognitionManager {
  /////////// for speech ////////////////////////
  private static String region = "eastus";
  /**
   * A cached pool shared by every instance; its threads wait on SDK futures so that callbacks run
   * off the caller's thread.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();
  private AppTask.ProgressListener2 resultListener;

  private SpeechConfig speechConfig = null;
  SpeechRecognizer recognizer = null;
  MinutesManager usageTracker = null;
  /**
   * Whole minutes of audio processed, raised by at most one per interim result.
   */
  int minutesSpent = 0;
  /**
   * Total audio length, in the same tick unit as the JSON Offset and Duration, since progress
   * divides one by the other.
   */
  private long audioDurationTicks = 0;

  /**
   * Starts true and is set to false only by the cancel handler.
   */
  private boolean running = true;

  /**
   * Registered for both interim and final events; handleResult tells them apart by reason.
   */
  EventHandler<SpeechRecognitionEventArgs> recognizedHandler = new EventHandler<SpeechRecognitionEventArgs>() {
    @Override
    public void onEvent(final Object o, final SpeechRecognitionEventArgs recognitionEventArgs) {
      String jsonResult = recognitionEventArgs.getResult().getProperties().getProperty(PropertyId.SpeechServiceResponse_JsonResult);
      String s = recognitionEventArgs.getResult().getText();
      final ResultReason reason = recognitionEventArgs.getResult().getReason();

      handleResult(reason, jsonResult, s);
    }
  };

  EventHandler<SpeechRecognitionCanceledEventArgs> canceledHandler = new EventHandler<SpeechRecognitionCanceledEventArgs>() {
    @Override
    public void onEvent(final Object o, final SpeechRecognitionCanceledEventArgs recognitionEventArgs) {
      running = false;
    }
  };
  int wordCount = 0;
  /**
   * One JSON string per final phrase, in the order they arrive.
   */
  private final List<String> results = new ArrayList<>();

  public SpeechRecognitionManager(Context context, String subscription, String language) {
    usageTracker = new MinutesManager(context);
    speechConfig = SpeechConfig.fromSubscription(subscription, region);
    // Word-level timestamps make each phrase's JSON carry per-word timings.
    speechConfig.requestWordLevelTimestamps();
    speechConfig.setSpeechRecognitionLanguage(language);
  }

  public void releaseRecognizer() {
    try {
      if (recognizer != null) {
        recognizer.close();
        recognizer = null;
      }
    } catch (Exception e) {
      Log.e("VOICELLA", Log.getStackTraceString(e));
    }
  }

  /**
   * Charges minutesSpent on every call, so it should be called once per run.
   */
  public List<String> finishAndGetResults() {
    usageTracker.consumeMinutes(minutesSpent);
    CaptionUtils.logAnalyticsEvent("MyRecognizer", "minutes spent",  String.valueOf(minutesSpent));
    return results;
  }

  public boolean isRunning() {
    return running;
  }

  public void start(AudioConfig audioConfig, long duration) {
    audioDurationTicks = duration;
    recognizer = new SpeechRecognizer(speechConfig, audioConfig);

    recognizer.recognizing.addEventListener(recognizedHandler);
    recognizer.recognized.addEventListener(recognizedHandler);
    recognizer.canceled.addEventListener(canceledHandler);
  }

  public void setResultListener(AppTask.ProgressListener2 listener2) {
    resultListener = listener2;
  }

  /**
   * recognition.get already waits for the start to finish, and it throws if the start failed. The
   * pool thread then releases the semaphore, so this returns once recognition is running, not when
   * it ends.
   */
  public void startRecognition() throws InterruptedException, java.util.concurrent.ExecutionException {
    final Semaphore stopRecognitionSemaphore = new Semaphore(0);
    final Future<Void> recognition = recognizer.startContinuousRecognitionAsync(); //!!!!!!! starting recognition
    recognition.get();
    submitCallback(recognition, new SpeechRecognitionManager.ResultCallback<Void>() {
      @Override
      public void accept(Void result) {
        stopRecognitionSemaphore.release();
      }
    });
    stopRecognitionSemaphore.acquire();
  }

  /**
   * Waits for the stop, then closes the recognizer on a pool thread, so the recognizer field
   * becomes null only later.
   */
  public void stopRecognition() throws InterruptedException, java.util.concurrent.ExecutionException {
    final Future<Void> recognition = recognizer.stopContinuousRecognitionAsync();
    recognition.get();
    submitCallback(recognition, new SpeechRecognitionManager.ResultCallback<Void>() {
      @Override
      public void accept(Void result) {
        closeRecognizer(result);
      }
    });
  }

  private void closeRecognizer(Void result) {
    recognizer.close();
    recognizer = null;
  }

  private void addRecognizedResult(String jsonResult, String text) {
    results.add(jsonResult);
    // Counts whitespace-separated words, so "hello big world" adds 3 and an empty text adds
    // nothing.
    if (!text.isEmpty()) wordCount+= text.split("\\s+").length;
  }

  private void handleResult(final ResultReason reason, final String jsonResult, final String s) {
    if (reason == ResultReason.RecognizedSpeech || reason == ResultReason.TranslatedSpeech) {
      addRecognizedResult(jsonResult, s);
    } else if (reason == ResultReason.RecognizingSpeech || reason == ResultReason.TranslatingSpeech) {
      handleRecognizing(jsonResult, s);
    }
  }

  /**
   * Progress is 10 × (offset + duration) / total: at half the audio it reports 5. The minutes are
   * ticks / 60 / 10⁷, so 900,000,000 ticks is 1.5 minutes and lifts a count of 1 to 2. If the JSON
   * fails to parse, 0 is reported. The word count adds this interim phrase to the finalized total.
   */
  private void handleRecognizing(final String jsonResult, final String s) {
    double percent = 0;
    try {
      JSONObject jsonObject = new JSONObject(jsonResult);
      long durationTicks = jsonObject.getInt("Duration") + jsonObject.getLong("Offset");
      percent = 100 * ((double) (durationTicks) / audioDurationTicks ) / 10;

      double minutesNow = durationTicks / 60L / 1E07;
      if (minutesNow > minutesSpent) {
        minutesSpent++;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    int currentWords = 0;
    if (!s.isEmpty()) currentWords = s.split("\\s+").length;
    final int progressPercent = (int) (percent);
    resultListener.onProgress(progressPercent, String.valueOf(wordCount + currentWords));
  }

  /**
   * Blocks a pool thread on the future instead of the caller, then passes the result to the
   * callback.
   */
  private <T> void submitCallback(final Future<T> future, final SpeechRecognitionManager.ResultCallback<T> callback) {
    executor.submit(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        awaitAndDeliver(future, callback);
        return null;
      }
    });
  }

  private <T> void awaitAndDeliver(Future<T> future, SpeechRecognitionManager.ResultCallback<T> callback) throws InterruptedException, ExecutionException {
    callback.accept(future.get());
  }

  interface ResultCallback<T> {
    public void accept(T result);
  }
}
