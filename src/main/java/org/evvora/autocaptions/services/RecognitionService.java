/*
 * Runs speech recognition as a foreground service: onStartCommand goes foreground, reads the media
 * URI and language extras, drops a target language that matches the source, and hands the work to
 * a RecognitionTask on a new thread. The task reports back through the Listener callbacks, which
 * forward progress both as local "ForegroundServiceUpdates" broadcasts and as updates to
 * notification 2. Completion, failure and cancellation each end the service along their own path,
 * and the static running flag tells other code whether a job is in progress. Notification 3 shows
 * the final completed or error state.
 */
package org.evvora.autocaptions.services;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.evvora.autocaptions.CancelReceiver;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.RecognizeActivity;
import org.evvora.autocaptions.recognition.LanguageNormalizer;
import org.evvora.autocaptions.recognition.RecognitionRoute;
import org.evvora.autocaptions.recognition.RecognitionRouter;
import org.evvora.autocaptions.recognition.RecognitionUnlockType;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;

import app.errors.TaskCancelledException;

public class RecognitionService extends Service implements RecognitionTask.Listener {
    /**
     * Static, so isRunning reflects the job across service instances; it is set just before the
     * worker thread starts and cleared on the completion, failure, cancellation and destroy paths.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static final LanguageNormalizer languageHelper = new LanguageNormalizer();
    private static final RecognitionRouter routeSelector = new RecognitionRouter();
    /**
     * Filled from the start intent in onStartCommand and read later by the worker thread in
     * runRecognition.
     */
    String languageOriginal;
    String languageTarget;
    String premiumLanguage;
    Uri mediaUri;
    NotificationCompat.Builder notificationBuilder;
    RecognitionTask recognizer;
    /**
     * Starts as NONE and is replaced from the intent extras in onStartCommand.
     */
    RecognitionUnlockType consumptionType = RecognitionUnlockType.NONE;
    String rewardedAdUuid = "";
    private NotificationManager notificationManager;
    private boolean progressEnabled = true;

    /**
     * Creates or updates the low-importance channel, then builds the progress notification with an
     * indeterminate bar, a tap action that opens RecognizeActivity and a cancel action that
     * broadcasts to CancelReceiver. The builder is kept in notificationBuilder so later progress
     * updates reuse it.
     */
    private Notification buildForegroundNotification() {
        NotificationChannel channel = new NotificationChannel(
                "Channel_Id",
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.enableLights(false);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Intent activityIntent = new Intent(this, RecognizeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        Intent cancelIntent = new Intent(this, CancelReceiver.class);
        cancelIntent.setAction("STOP_FOREGROUND_SERVICE");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        notificationBuilder = new NotificationCompat.Builder(this, "Channel_Id")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.speech_recognition))
                .setContentText(getString(R.string.preparing))
                .setProgress(100, 0, true)
                .setContentIntent(contentIntent)
                .setOngoing(false)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.cancel), cancelPendingIntent);

        return notificationBuilder.build();
    }

    /**
     * Cancellation path: removes the foreground notification, tells the activity to finish, clears
     * the running flag and stops, without posting an error notification.
     */
    private void shutdownService() {
        stopForeground(true);
        sendFinishBroadcast();
        running.set(false);
        stopSelf();
    }

    /**
     * A target equal to the undefined marker means no translation, the same as null.
     */
    private boolean hasTargetLanguage() {
        return languageTarget != null && !languageTarget.equals(MediaHelper.undefinedValue);
    }

    /**
     * Walks the whole cause chain, so a cancellation wrapped inside other exceptions is still
     * recognized.
     */
    private boolean isCancellation(Throwable error) {
        Throwable cursor = error;
        while (cursor != null) {
            if (cursor instanceof CancellationException || cursor instanceof InterruptedException || cursor instanceof TaskCancelledException) {
                return true;
            }
            cursor = cursor.getCause();
        }
        return false;
    }

    public static boolean isRunning() {
        return running.get();
    }

    /**
     * Collects the first element of each whisper model pair, skipping null pairs and null keys; a
     * null model list gives an empty list rather than null.
     */
    private List buildLanguageList() {
        List languages = new ArrayList();
        List whisperModels = MediaHelper.getWhisperModels(this);
        if (whisperModels == null) {
            return languages;
        }

        Iterator iterator = whisperModels.iterator();
        while (iterator.hasNext()) {
            Pair entry = (Pair) iterator.next();
            if (entry != null && entry.first != null) {
                languages.add(entry.first);
            }
        }

        return languages;
    }

    private void sendFinishBroadcast() {
        Intent broadcast = new Intent("FINISH_RECOGNIZE_ACTIVITY");
        // Setting the package limits the finish broadcast to receivers in this app.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }

    /**
     * Uses the innermost cause's message and falls back to the generic error text when it is null
     * or blank.
     */
    private String errorMessage(Throwable error) {
        String message = rootCause(error).getMessage();
        if (message != null && !message.trim().isEmpty()) {
            return message;
        }
        return getString(R.string.unexpected_error);
    }

    /**
     * The key names the event ("TaskPercent", "TaskDone" or "TaskInitResult") and carries the
     * number, while the text always goes under "ServiceMessage".
     */
    private void broadcastProgress(String progressKey, int percentage, String message) {
        Intent intent = new Intent("ForegroundServiceUpdates");
        intent.putExtra(progressKey, percentage);
        intent.putExtra("ServiceMessage", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showCompletionNotification() {
        Intent intent = new Intent(this, RecognizeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 keeps this PendingIntent distinct from those created with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Channel_Id")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.speech_recognition))
                .setContentText(getString(R.string.completed))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);

        if (notificationManager != null) {
            // Id 3 is shared with the error notification, so a later result replaces an earlier
            // one, while the progress notification under id 2 stays separate.
            notificationManager.notify(3, builder.build());
        }
    }

    private void showErrorNotification() {
        Intent intent = new Intent(this, RecognizeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Channel_Id")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.speech_recognition))
                .setContentText(getString(R.string.error))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);

        if (notificationManager != null) {
            notificationManager.notify(3, builder.build());
        }
    }

    /**
     * A blank message is replaced by plain percentage text, so 40 with no message shows "40 of
     * 100%".
     */
    private void updateProgress(int percentage, String message) {
        String text = message;
        if (text == null || text.trim().isEmpty()) {
            text = percentage + " of 100%";
        }
        updateNotification(percentage, text, false);
    }

    private void updateNotification(int percentage, String text, boolean indeterminate) {
        // Updates stop once onDestroy clears progressEnabled, so a late callback from the worker
        // thread does not re-post the notification.
        if (!progressEnabled || notificationManager == null || notificationBuilder == null) {
            return;
        }

        notificationBuilder.setProgress(100, percentage, indeterminate).setContentText(text);
        notificationManager.notify(2, notificationBuilder.build());
    }

    /**
     * Errors from shutdown are only tracked, so they can't replace the outcome already reported to
     * the user.
     */
    private void shutdownEngine() {
        if (recognizer == null) {
            return;
        }

        try {
            recognizer.shutdown();
        } catch (Exception shutdownError) {
            PosthogTracker.trackError("RecognitionService", "shutdown", shutdownError.toString());
        }
    }

    private void runRecognition(Bundle extras) {
        // Runs on the worker thread; the task gets the language values as onStartCommand left them
        // after adjusting the target.
        recognizer = new RecognitionTask(this, mediaUri, languageOriginal, languageTarget, premiumLanguage, consumptionType, rewardedAdUuid);
        if (!recognizer.prepare()) {
            fail("Failed to prepare recognition.");
            return;
        }

        // The listener is attached only after a successful prepare, so a failed prepare is
        // reported through fail alone.
        recognizer.setListener(this);

        // The route depends on whether a translation target remains, whether a premium language
        // was sent at all, the recognition mode (1 when absent), the source language and the
        // whisper model languages.
        RecognitionRoute route = routeSelector.selectRoute(
                hasTargetLanguage(),
                extras.containsKey(MediaHelper.EXTRA_PREMIUM_LANGUAGE),
                extras.getInt(MediaHelper.EXTRA_RECOGNITION_MODE, 1),
                languageOriginal,
                buildLanguageList()
        );

        switch (route) {
            case PREMIUM_RECOGNITION:
                recognizer.runPremiumRecognition();
                break;
            case STANDARD_RECOGNITION:
                recognizer.runStandardRecognition();
                break;
            case PREMIUM_TRANSLATION:
                recognizer.runPremiumTranslation();
                break;
            case STANDARD_TRANSLATION:
                recognizer.runStandardTranslation();
                break;
            // An unsupported route ends the job through fail, with the source language in the
            // message.
            case UNSUPPORTED:
                fail("Unsupported recognition route for language: " + languageOriginal);
                break;
        }
    }

    private Throwable rootCause(Throwable error) {
        Throwable cursor = error;
        // Stops at a self-referencing cause so the walk can't loop on it.
        while (cursor.getCause() != null && cursor.getCause() != cursor) {
            cursor = cursor.getCause();
        }
        return cursor;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; the other methods check it for null before posting or cancelling
        // notifications.
        notificationManager = getSystemService(NotificationManager.class);
    }

    @Override
    public void onDestroy() {
        // Cleared first so progress callbacks that arrive during or after teardown no longer touch
        // the notification.
        progressEnabled = false;
        running.set(false);

        if (recognizer != null) {
            recognizer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground first, with the data-sync type: a service started with
        // startForegroundService must do so even when it stops at once.
        startForeground(
                2,
                buildForegroundNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        );

        // A null intent or missing extras stop the service right after it went foreground, without
        // starting any work.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        mediaUri = extras.getParcelable(MediaHelper.EXTRA_MEDIA_URI);
        languageOriginal = extras.getString(MediaHelper.EXTRA_LANGUAGE);
        languageTarget = extras.getString(MediaHelper.EXTRA_TARGET_LANGUAGE);

        boolean hasPremiumRequest = extras.containsKey(MediaHelper.EXTRA_PREMIUM_LANGUAGE);
        if (hasPremiumRequest) {
            // Assigned only when the key is present; otherwise the field keeps whatever value it
            // already held.
            premiumLanguage = extras.getString(MediaHelper.EXTRA_PREMIUM_LANGUAGE);
        }

        // The unlock type and rewarded-ad id are passed on to the task; a missing ad id becomes an
        // empty string.
        consumptionType = RecognitionUnlockType.fromKey(
                extras.getString("recognition_access_consumption_type")
        );
        rewardedAdUuid = extras.getString("recognition_rewarded_ad_uuid", "");

        // A missing or undefined source language fails before the running flag is set or any work
        // starts.
        if (languageOriginal == null || languageOriginal.equals(MediaHelper.undefinedValue)) {
            fail("languageOriginal == null || languageOriginal.equals(LANGUAGE_UNDEFINED)");
            return START_NOT_STICKY;
        }

        // No translation is needed when the target language matches the source language
        if (languageOriginal.equals(languageTarget)) {
            languageTarget = MediaHelper.undefinedValue;
        }

        // Compares base language codes when the source has a region, so "en-US" with target
        // "en-GB" drops the translation; a source without "-" skips this check.
        if (languageOriginal != null && languageTarget != null && languageOriginal.contains("-")) {
            if (languageOriginal.split("-")[0].equals(languageTarget.split("-")[0])) {
                languageTarget = MediaHelper.undefinedValue;
            }
        }

        // The premium language is converted to a code and compared with the target's base code, so
        // a premium choice already in the target language also drops the translation.
        if (hasPremiumRequest && premiumLanguage != null && languageTarget != null) {
            String premiumLanguageCode = languageHelper.toLanguageCode(premiumLanguage);
            if (premiumLanguageCode.equals(languageTarget.split("-")[0])) {
                languageTarget = MediaHelper.undefinedValue;
            }
        }

        running.set(true);

        // Recognition runs off the main thread; the lambda captures extras so runRecognition can
        // read the route inputs.
        Thread thread = new Thread(() -> runRecognition(extras));
        thread.start();

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away clears all of this app's notifications and stops the service, and
        // onDestroy then cancels the task.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public void onRecognitionComplete() {
        try {
            // The project file URI is the completion message; a null one is turned into an
            // exception so it follows the error path below.
            String completionMessage = recognizer.getProjectFileUri();
            if (completionMessage == null) {
                throw new Exception("projectFileUri == null");
            }

            // Leaves foreground state without removing the progress notification, then posts the
            // completed one under id 3.
            stopForeground(false);
            showCompletionNotification();
            broadcastProgress("TaskDone", 0, completionMessage);
            running.set(false);
            stopSelf();
        } catch (Exception completionError) {
            PosthogTracker.trackError("RecognitionService", "error", completionError.toString());
            // A cancellation ends quietly through shutdownService; any other error becomes a
            // user-facing failure with its root-cause message.
            if (isCancellation(completionError)) {
                shutdownService();
                return;
            }
            fail(errorMessage(completionError));
        } finally {
            // The engine is shut down on every path, success or failure.
            shutdownEngine();
        }
    }

    @Override
    public void onPercent(int percentage, String message) {
        broadcastProgress("TaskPercent", percentage, message);
        updateProgress(percentage, message);
    }

    @Override
    public void onStatus(int phase, String message) {
        // The phase number goes in the percentage slot, so the bar shows it as a value out of 100.
        broadcastProgress("TaskPercent", phase, message);
        updateProgress(phase, message);
    }

    @Override
    public void onWordCount(int count, String message) {
        // A null message skips the update; otherwise the word count goes in the percentage slot
        // and the text gets a localized number-of-words prefix.
        if (message == null) {
            return;
        }

        String statusMessage = getString(R.string.number_of_words) + " " + message;
        broadcastProgress("TaskPercent", count, statusMessage);
        updateProgress(count, statusMessage);
    }

    @Override
    public void onStepProgress(int phase, String message) {
        // Like onStatus, the phase is shown as a value out of 100.
        broadcastProgress("TaskPercent", phase, message);
        updateProgress(phase, message);
    }

    /**
     * Reports the error to the activity as "TaskInitResult" 1, posts the error notification,
     * cancels the task if one exists and stops; running is cleared so isRunning turns false at
     * once.
     */
    public void fail(String errorMessage) {
        broadcastProgress("TaskInitResult", 1, errorMessage);
        showErrorNotification();

        if (recognizer != null) {
            recognizer.cancel();
        }

        running.set(false);
        stopSelf();
    }
}
