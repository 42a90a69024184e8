/*
 * Runs text-to-speech on a video as a foreground service. onStartCommand creates a pending output
 * entry, broadcasts its URI and name, goes foreground and starts a worker thread that writes the
 * kept captions to a temporary SRT file and starts a SpeechSynthesisTask. The task's callbacks
 * drive local "ForegroundServiceUpdates" broadcasts and notification 2; on completion the output
 * entry is finalized and marked published, and onDestroy deletes any output that was never
 * published. While outputFile is set, further starts only repeat the output broadcast, so one job
 * runs per service instance.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.TTSActivity;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PendingMediaEntry;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.ResultKeeper;

import app.subtitles.SubtitleExporter;

public class TTSService extends Service implements SpeechSynthesisTask.Listener {
    /**
     * Set once per job in onStartCommand; a non-null value marks that a job has started.
     */
    private PendingMediaEntry outputFile;
    private String captionsUriString;
    String text;
    Uri mediaUri;
    NotificationCompat.Builder notificationBuilder;
    SpeechSynthesisTask ttsEngine;
    private NotificationManager notificationManager;
    private boolean progressEnabled = true;
    /**
     * Set only after the output entry is finalized, and checked by onDestroy to decide whether the
     * output is deleted.
     */
    private boolean published = false;

    private Notification buildNotification() {
        NotificationChannel channel = new NotificationChannel(
                "Channel_Id",
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.enableLights(false);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        Intent activityIntent = new Intent(this, TTSActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // The builder is kept so progress updates can re-post notification 2 with the same title
        // and content intent.
        notificationBuilder = new NotificationCompat.Builder(this, "Channel_Id")
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentTitle(getString(R.string.tts_video))
                .setContentText(getString(R.string.preparing))
                .setProgress(100, 0, true)
                .setContentIntent(contentIntent)
                .setOngoing(false);

        return notificationBuilder.build();
    }

    private void broadcastProgress(String progressKey, int percentage, String message) {
        Intent intent = new Intent("ForegroundServiceUpdates");
        intent.putExtra(progressKey, percentage);
        intent.putExtra("ServiceMessage", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Tells the screen where the result will be written, before any work starts and again on each
     * repeated start.
     */
    private void broadcastOutput() {
        Intent intent = new Intent("ForegroundServiceUpdates");
        intent.putExtra("Output_Uri", outputFile.getUri());
        intent.putExtra("Output_Name", outputFile.getFileName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showCompletionNotification() {
        Intent intent = new Intent(this, TTSActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Channel_Id")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.tts_video))
                .setContentText(getString(R.string.completed))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);

        if (notificationManager != null) {
            // Id 3 is shared with the error notification, so a later result replaces an earlier
            // one.
            notificationManager.notify(3, builder.build());
        }
    }

    private void showErrorNotification() {
        Intent intent = new Intent(this, TTSActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Channel_Id")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.tts_video))
                .setContentText(getString(R.string.error))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);

        if (notificationManager != null) {
            notificationManager.notify(3, builder.build());
        }
    }

    /**
     * The text is always the plain percentage form, so 40 shows "40 of 100%".
     */
    private void updateProgress(int percentage) {
        updateNotification(percentage, percentage + " of 100%", false);
    }

    private void updateNotification(int percentage, String text, boolean indeterminate) {
        if (!progressEnabled || notificationManager == null || notificationBuilder == null) {
            return;
        }

        notificationBuilder.setProgress(100, percentage, indeterminate).setContentText(text);
        notificationManager.notify(2, notificationBuilder.build());
    }

    private void runSynthesis(Bundle extras) {
        // The synthesis text is read from MediaHelper.EXTRA_LANGUAGE.
        text = extras.getString(MediaHelper.EXTRA_LANGUAGE);
        mediaUri = extras.getParcelable(MediaHelper.EXTRA_MEDIA_URI);
        captionsUriString = extras.getString(MediaHelper.EXTRA_RESULT_URI);

        Uri captionsFile = null;
        // Loads the caption parts kept under the result URI; with no parts, captionsFile stays
        // null and the task gets no captions file.
        ResultKeeper resultKeeper = new ResultKeeper(this, Uri.parse(captionsUriString));
        List parts = resultKeeper.load();
        if (parts != null && parts.size() > 0) {
            // Write the kept captions to a temporary SRT file for the synthesis task
            try {
                File captionsTempFile = File.createTempFile(
                        "prepared_captions",
                        ".srt",
                        this.getCacheDir()
                );
                captionsFile = Uri.fromFile(captionsTempFile);
                SubtitleExporter.exportSrt(this, parts, captionsFile);
            } catch (IOException error) {
                // Wrapping the IOException lets the worker thread's catch block in onStartCommand
                // report the failure.
                throw new RuntimeException(error);
            }
        }

        ttsEngine = new SpeechSynthesisTask(
                this,
                mediaUri,
                captionsFile,
                text,
                outputFile.getUri()
        );
        ttsEngine.setListener(this);
        ttsEngine.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = getSystemService(NotificationManager.class);
    }

    @Override
    public void onDestroy() {
        // Cleared first so late callbacks don't re-post the progress notification during teardown.
        progressEnabled = false;

        if (ttsEngine != null) {
            ttsEngine.cancel();
        }
        // A job stopped or failed before its end leaves no partial output behind.
        if (outputFile != null && !published) {
            getContentResolver().delete(outputFile.getUri(), null, null);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            // A start by startForegroundService must reach startForeground before the service stops.
            startForeground(2, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            stopSelf();
            return START_NOT_STICKY;
        }
        // One job at a time: a second start (the screen made again) gets the running job's output.
        if (outputFile != null) {
            broadcastOutput();
            return START_STICKY;
        }

        // The output is created before going foreground. A null result goes foreground only to
        // stop at once.
        outputFile = MediaHelper.createVideoOutput(this);
        if (outputFile == null) {
            PosthogTracker.trackError("TTSService", "outputFile", "null");
            startForeground(2, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            stopSelf();
            return START_NOT_STICKY;
        }

        broadcastOutput();
        startForeground(2, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);

        Thread thread = new Thread(() -> {
            try {
                runSynthesis(extras);
            } catch (Exception e) {
                // A missing result extra or an SRT that can't be written ends the job as failed.
                PosthogTracker.trackError("TTSService", "runSynthesis", e.toString());
                fail(getString(R.string.unexpected_error));
            }
        });
        thread.start();

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away clears this app's notifications and stops the service; onDestroy
        // then cancels the engine and deletes unpublished output.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public void onSynthesisComplete() {
        try {
            // The engine finishes and cleans up before the entry is finalized, and published is
            // set only once that succeeds, so a failure here still leads onDestroy to delete the
            // output.
            ttsEngine.finish();
            ttsEngine.cleanup();
            MediaHelper.finalizePendingMediaEntry(this, outputFile);
            published = true;
            // Ends foreground state but keeps the progress notification visible, then posts the
            // completed one under id 3.
            stopForeground(false);
            broadcastProgress("TaskDone", 0, "");
            showCompletionNotification();
            stopSelf();
        } catch (Exception ex) {
            PosthogTracker.trackError("TTSService", "error", ex.toString());
            fail(getString(R.string.unexpected_error));
        }
    }

    @Override
    public void onProgress(int progress, String info) {
        // Raw progress is divided by 20 and truncated, so 1000 gives 50 and 2000 gives 100.
        int percentage = (int) (progress / 20.0);
        broadcastProgress("TaskPercent", percentage, info);
        updateProgress(percentage);
    }

    @Override
    public void onPercent(int percentage) {
        broadcastProgress("TaskPercent", percentage, "");
        updateProgress(percentage);
    }

    /**
     * Reports "TaskInitResult" 1 with the message, posts the error notification, cancels the
     * engine and stops; because published stays false, onDestroy removes the output file.
     */
    public void fail(String errorMessage) {
        broadcastProgress("TaskInitResult", 1, errorMessage);
        showErrorNotification();

        if (ttsEngine != null) {
            ttsEngine.cancel();
        }

        stopSelf();
    }
}
