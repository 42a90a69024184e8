/*
 * Runs ffmpeg synchronously on the calling thread to extract the audio, then drives a
 * SpeechRecognizer posted to the main looper. The calling thread waits on a semaphore that the
 * listener releases on final results, session end or an error. Segment texts are collected in a
 * shared list, and each is also passed to the optional stage listener with its 1-based count. An
 * error code captured in a one-element array becomes an ExecutionException after the wait.
 * Destroying the recognizer is always posted back to the main thread, whether the wait ends
 * normally or by interrupt.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.FFmpegSession;
import com.antonkarpenko.ffmpegkit.ReturnCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;

import app.captions.tasks.ProgressCallable;

/**
 * Recognises the speech of a media file with the platform's speech recognizer. The audio is first
 * written to audioPath as 16 kHz mono 16-bit PCM, which the recognizer then reads as its audio
 * source in one segmented session; useOffline asks for the on-device recognizer. recognize returns
 * the text of each recognised segment, in order.
 */
public class LocalSpeechRecognizer {
    private final Context context;
    /**
     * ffmpeg overwrites this file on every run because of -y, and the file stays in place after
     * recognize returns.
     */
    private final String audioPath;
    private final String language;
    private final boolean useOffline;
    /**
     * Optional; when null, segments are still collected but none are reported.
     */
    private ProgressCallable.StageListener listener;

    public LocalSpeechRecognizer(Context context, String audioPath, String language, boolean useOffline) {
        this.context = context;
        this.audioPath = audioPath;
        this.language = language;
        this.useOffline = useOffline;
    }

    public void setListener(ProgressCallable.StageListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the session ends. The recognizer lives on the main thread, as the platform
     * requires; an interrupt stops the wait and destroys it.
     */
    public List recognize(String mediaPath) throws InterruptedException, ExecutionException {
        // Drops video (-vn) and writes raw, headerless 16-bit little-endian samples that match the
        // encoding, channel count and rate given to the recognizer below. A failed run throws
        // before any recognizer is created.
        FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-i", mediaPath, "-vn", "-ac", "1", "-ar", "16000", "-f", "s16le", "-acodec", "pcm_s16le", "-y", audioPath});
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            throw new ExecutionException(new Exception("LocalSpeechRecognizer audio extraction failed: " + session.getReturnCode()));
        }
        List<String> segments = new ArrayList<>();
        // One-element arrays let the anonymous listener and the lambdas, which can only capture
        // effectively final locals, write the error code and the recognizer; an error code of 0
        // means no error.
        int[] error = {0};
        // Starts with no permits, so acquire blocks until the first release.
        Semaphore done = new Semaphore(0);
        SpeechRecognizer[] recognizer = new SpeechRecognizer[1];
        Handler main = new Handler(Looper.getMainLooper());
        RecognitionListener results = new RecognitionListener() {
            private void add(Bundle bundle) {
                // Only the first entry of each result list is kept, and an empty or missing list
                // adds nothing.
                List<String> texts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty()) {
                    segments.add(texts.get(0));
                    if (listener != null) {
                        // Called on the main thread inside the recognizer callback with the count
                        // after adding, so the first segment reports 1.
                        listener.onMessage(segments.size(), texts.get(0));
                    }
                }
            }

            @Override
            public void onSegmentResults(Bundle segmentResults) {
                add(segmentResults);
            }

            @Override
            public void onEndOfSegmentedSession() {
                // Releasing here ends the wait in recognize; in a segmented session the texts have
                // already arrived through onSegmentResults.
                done.release();
            }

            @Override
            public void onResults(Bundle bundle) {
                add(bundle);
                // The final text is added before the release, so the waiting thread finds it in
                // the list.
                done.release();
            }

            @Override
            public void onError(int code) {
                // The code is stored before the release, so recognize reads it after acquire
                // returns. A later callback that releases again only adds a permit nobody waits
                // for.
                error[0] = code;
                done.release();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        };
        // The recognizer is created and started on the main thread. recognize must therefore not
        // run on the main thread itself, or acquire would block the thread that the callbacks
        // need.
        main.post(() -> {
            try {
                recognizer[0] = useOffline ? SpeechRecognizer.createOnDeviceSpeechRecognizer(context) : SpeechRecognizer.createSpeechRecognizer(context);
                recognizer[0].setRecognitionListener(results);
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                        .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, useOffline)
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor.open(new File(audioPath), ParcelFileDescriptor.MODE_READ_ONLY))
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 16000)
                        .putExtra(RecognizerIntent.EXTRA_SEGMENTED_SESSION, RecognizerIntent.EXTRA_AUDIO_SOURCE);
                recognizer[0].startListening(intent);
            } catch (Exception e) {
                PosthogTracker.trackError("LocalSpeechRecognizer", "startListening", e.toString());
                // Any failure while starting, such as ParcelFileDescriptor.open not finding the
                // audio file, is logged and reported as ERROR_CLIENT, so the waiting thread is
                // released instead of blocking forever.
                error[0] = SpeechRecognizer.ERROR_CLIENT;
                done.release();
            }
        });
        try {
            // acquire throws InterruptedException on interrupt; the finally block still schedules
            // the destroy.
            done.acquire();
        } finally {
            main.post(() -> {
                // Stays null when creating the recognizer failed.
                if (recognizer[0] != null) {
                    recognizer[0].destroy();
                }
            });
        }
        // Any nonzero code fails the whole call, so segments already collected are discarded.
        if (error[0] != 0) {
            throw new ExecutionException(new Exception("LocalSpeechRecognizer error " + error[0]));
        }
        // The main-thread callbacks write this list; releasing and then acquiring the semaphore
        // orders those writes before the return here.
        return segments;
    }
}
