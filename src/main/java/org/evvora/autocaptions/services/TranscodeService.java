/*
 * Android foreground service that runs one captions-to-video export at a time and reports its
 * progress to the UI. handleStart checks the intent extras, creates the output media entry,
 * records a SessionRequest and a STARTING status under stateLock, enters the foreground, and
 * submits runSession to a single worker thread. runSession loads the PNGs and captions, then
 * builds a ProgressThrottle and an FfmpegPngExporter. Progress comes back through the listener to
 * updateProgress, and the end comes through onCompleted, onFailed or onCancelled. Each ending
 * clears the session, publishes or deletes the output, broadcasts on "ForegroundServiceUpdates"
 * and stops the service. A cancel can come from an intent action, from the binder or from the task
 * being removed.
 */
package org.evvora.autocaptions.services;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.TranscodeActivityNew;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.FfmpegPngExporter;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PendingMediaEntry;
import org.evvora.autocaptions.utils.ProgressListener;
import org.evvora.autocaptions.utils.ProgressThrottle;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.StorageDiagnostics;

/**
 * Bound clients read status and cancel through LocalBinder, while starts arrive as intents
 * carrying the video URI and the prepared captions URI.
 */
public class TranscodeService extends Service {
    /**
     * An intent with this action only cancels; onStartCommand routes it to requestCancel before
     * any start handling.
     */
    private static final String ACTION_CANCEL =
            "org.evvora.autocaptions.action.CANCEL_TRANSCODE";

    private static final String TAG = "TranscodeService";
    private static final String CHANNEL_ID = "transcode_channel";
    /**
     * FG_ID is the ongoing foreground notification, updated in place with progress;
     * stopForeground(true) removes it at the end of a session.
     */
    private static final int FG_ID = 2;
    /**
     * Final completed or failed notifications use a separate ID, so they stay visible after the
     * foreground notification is removed.
     */
    private static final int END_ID = 3;
    /**
     * Passed to ProgressThrottle as its interval in milliseconds, to limit how often
     * listener.onProgress reaches updateProgress.
     */
    private static final int PROGRESS_THROTTLE_INTERVAL_MS = 111;

    /**
     * Static so isActive() can be queried without binding; set true when a session is submitted,
     * false at each ending and in onDestroy.
     */
    private static final AtomicBoolean active = new AtomicBoolean(false);

    /**
     * Guards state, currentRequest and the session fields that clearActiveSession resets; callers
     * take it briefly and do their broadcasts and notifications outside it.
     */
    private final Object stateLock = new Object();
    private final IBinder binder = new LocalBinder();

    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;
    private ExecutorService executor;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Assigned on the thread that runs handleStart after the session is published, and cleared by
     * clearActiveSession.
     */
    private Future transcodeFuture;
    private SessionRequest currentRequest;
    /**
     * The volatile fields are written on the worker thread or under the lock, but read without the
     * lock from other threads, e.g. requestCancel on the main thread and throwIfCancelled on the
     * worker.
     */
    private volatile FfmpegPngExporter transcoder;
    private volatile ProgressThrottle progressReporter;
    private volatile boolean cancelRequested = false;

    /**
     * Immutable snapshot that is replaced whole on each change; after a session ends it keeps the
     * terminal status for getState.
     */
    private TranscodeStatus state = TranscodeStatus.idle();

    public class LocalBinder extends Binder {
        public TranscodeService getService() {
            return TranscodeService.this;
        }
    }

    /**
     * isActive marks the four in-flight states; hasActiveSession depends on it to decide whether a
     * start is a duplicate or a cancel has work to stop.
     */
    public enum TranscodeState {
        IDLE,
        STARTING,
        PREPARING,
        ENCODING,
        CANCELLING,
        COMPLETED,
        FAILED,
        CANCELLED;

        public boolean isActive() {
            return this == STARTING
                    || this == PREPARING
                    || this == ENCODING
                    || this == CANCELLING;
        }

        public boolean isTerminal() {
            return this == COMPLETED || this == FAILED || this == CANCELLED;
        }
    }

    /**
     * Immutable status handed to binder clients and used to fill the notification and its content
     * intent; strings are never null because newState and idle() substitute "".
     */
    public static final class TranscodeStatus {
        private final long taskId;
        private final TranscodeState state;
        private final int progress;
        private final Uri inputUri;
        private final Uri outputUri;
        private final String outputName;
        private final String message;
        private final String error;
        private final boolean cancelRequested;

        private TranscodeStatus(long taskId,
                                TranscodeState state,
                                int progress,
                                Uri inputUri,
                                Uri outputUri,
                                String outputName,
                                String message,
                                String error,
                                boolean cancelRequested) {
            this.taskId = taskId;
            this.state = state;
            this.progress = progress;
            this.inputUri = inputUri;
            this.outputUri = outputUri;
            this.outputName = outputName;
            this.message = message;
            this.error = error;
            this.cancelRequested = cancelRequested;
        }

        /**
         * taskId -1 stands for no session; the empty message and error let callers such as
         * showFailedNotification call isEmpty without a null check.
         */
        public static TranscodeStatus idle() {
            return new TranscodeStatus(-1L, TranscodeState.IDLE, 0,
                    null, null, null, "", "", false);
        }

        public TranscodeState getState() { return state; }
        public int getProgress() { return progress; }
        public Uri getInputUri() { return inputUri; }
        public Uri getOutputUri() { return outputUri; }
        public String getOutputName() { return outputName; }
        public String getMessage() { return message; }
        public String getError() { return error; }
        public boolean isCancelRequested() { return cancelRequested; }
    }

    /**
     * startedAt is both the start time and the session identity that isCurrentSession compares.
     */
    private static final class SessionRequest {
        final long startedAt;
        final Uri videoUri;
        final String projectUri;
        final PendingMediaEntry output;

        SessionRequest(long startedAt, Uri videoUri, String projectUri,
                       PendingMediaEntry output) {
            this.startedAt = startedAt;
            this.videoUri = videoUri;
            this.projectUri = projectUri;
            this.output = output;
        }
    }

    /**
     * Passed through ProgressThrottle to the exporter; onFinished is the only path to onCompleted.
     */
    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onFinished() {
            log("bridge.setDone", "transcode completed");
            onCompleted();
        }

        @Override
        public void onProgress(int progress) {
            updateProgress(progress);
        }
    };

    public static boolean isActive() { return active.get(); }

    /**
     * Returns the current snapshot under the lock; the object itself never changes, so callers can
     * read it freely.
     */
    public TranscodeStatus getState() {
        synchronized (stateLock) { return state; }
    }

    /**
     * Binder entry point for cancelling; it behaves like the intent and task-removed paths except
     * for the logged source.
     */
    public void cancelTranscode() { requestCancel("binder"); }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    /**
     * The wake lock is held from creation until stopProcessing releases it in onDestroy, so the
     * CPU keeps running while the export proceeds with the screen off.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ensureExecutor();
        notificationManager = getSystemService(NotificationManager.class);
        createNotificationChannel();
        acquireWakeLock();
        log("onCreate", "service initialized");
    }

    /**
     * stopProcessing cancels any running export and shuts down the worker before the active flag
     * is cleared.
     */
    @Override
    public void onDestroy() {
        stopProcessing();
        active.set(false);
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not restart the service with a null
     * intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CANCEL.equals(action)) {
            requestCancel("intent");
            return START_NOT_STICKY;
        }

        return handleStart(intent, startId);
    }

    /**
     * Removing the app's task cancels the session instead of letting the export continue without a
     * UI.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        requestCancel("task_removed");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Order matters: the output is created and the session published under the lock before the
     * foreground notification and the worker task, so progress callbacks always find a current
     * request.
     */
    private int handleStart(Intent intent, int startId) {
        if (intent == null || intent.getExtras() == null) {
            log("onStartCommand", "intent/extras null");
            // A start by startForegroundService must reach startForeground before the service stops.
            startForegroundNotification(getState());
            stopIfIdle();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        Uri videoUri = extras.getParcelable(MediaHelper.videoUriKey);
        String projectUri = extras.getString(MediaHelper.preparedCaptionsKey);
        if (videoUri == null || projectUri == null) {
            log("onStartCommand", "required args missing");
            startForegroundNotification(getState());
            stopIfIdle();
            return START_NOT_STICKY;
        }

        // The request and the state are read together under the lock so they describe the same
        // session.
        TranscodeStatus currentState;
        SessionRequest existingRequest;
        synchronized (stateLock) {
            existingRequest = hasActiveSession() ? currentRequest : null;
            currentState = state;
        }
        // A repeated start while a session is active re-sends its output and current status, so a
        // newly opened screen can attach to it instead of starting a second export.
        if (existingRequest != null) {
            log("onStartCommand", "duplicate start ignored");
            broadcastState(existingRequest, currentState);
            return START_NOT_STICKY;
        }

        // The output is created before any session exists, so if it fails there is nothing to
        // clean up; the UI gets TaskInitResult with value 1 and the failure is reported with stage
        // "output_file_creation".
        PendingMediaEntry output = MediaHelper.createVideoOutput(this);
        if (output == null) {
            String userMessage = getString(R.string.video_output_write_failed);
            String technicalMessage =
                    "createOutputFile returned null before transcode session was created";
            log("onStartCommand", technicalMessage);
            reportStartFailure("output_file_creation", userMessage,
                    technicalMessage, videoUri, projectUri);
            broadcastTaskUpdate("TaskInitResult", 1, userMessage);
            startForegroundNotification(getState());
            stopIfIdle();
            return START_NOT_STICKY;
        }

        SessionRequest request = new SessionRequest(System.currentTimeMillis(),
                videoUri, projectUri, output);
        // cancelRequested is reset before the new request is published, so a flag left over from
        // an earlier session cannot cancel this one.
        synchronized (stateLock) {
            cancelRequested = false;
            currentRequest = request;
            state = newState(request, TranscodeState.STARTING, 0,
                    getString(R.string.preparing), "", false);
        }
        // The output URI and name are broadcast before work starts, so the UI knows the target
        // even if the export fails or is cancelled.
        active.set(true);
        broadcastOutput(output);
        startForegroundNotification(getState());

        log("onStartCommand", "transcoding submitted");
        // The worker may have been shut down and nulled by stopProcessing, so it is re-created
        // when needed.
        ensureExecutor();
        transcodeFuture = executor.submit(() -> runSession(request));
        return START_NOT_STICKY;
    }

    /**
     * Runs on the single worker thread; each checked exception ends in onFailed, and
     * CancellationException ends in onCancelled.
     */
    private void runSession(SessionRequest request) {
        try {
            ResultKeeper keeper = new ResultKeeper(this, Uri.parse(request.projectUri));
            List pngs = keeper.getPngs();
            HashMap captions = keeper.getCaptions();

            // Loading the project can take time, so a cancel that arrived meanwhile is honoured
            // before the exporter is built.
            throwIfCancelled();
            ProgressThrottle reporter =
                    new ProgressThrottle(listener, PROGRESS_THROTTLE_INTERVAL_MS);
            FfmpegPngExporter exporter = new FfmpegPngExporter(
                    this, request.videoUri.toString(),
                    request.output.getFileDescriptor(), pngs, captions,
                    reporter, true);

            // If the session ended while loading, e.g. through the queued cancel task, the
            // exporter is never published and export is skipped.
            synchronized (stateLock) {
                if (!isCurrentSession(request)) { return; }
                progressReporter = reporter;
                transcoder = exporter;
                // A cancel may already be pending here; the state then goes to CANCELLING rather
                // than PREPARING, and the progress reached so far is kept.
                state = newState(request,
                        cancelRequested ? TranscodeState.CANCELLING : TranscodeState.PREPARING,
                        state.getProgress(), getString(R.string.preparing), "",
                        cancelRequested);
            }

            // The duration is only logged; a failure to read it does not abort the session.
            try {
                log("runSession", "durationUs=" + exporter.getDurationUs());
            } catch (Exception e) {
                log("runSession", "duration read failed: " + e);
            }

            throwIfCancelled();
            exporter.export();
        } catch (CancellationException e) {
            onCancelled(request, e.getMessage());
        } catch (Exception e) {
            onFailed(request, e);
        }
    }

    /**
     * Marks the session as CANCELLING, then stops it in every stage it might be in: throttle,
     * queued or running future, exporter, and a fallback end task. With no active session it only
     * stops the service if idle.
     */
    private void requestCancel(String source) {
        TranscodeStatus currentState;
        final SessionRequest cancelledRequest;
        synchronized (stateLock) {
            if (!hasActiveSession()) {
                log("requestCancel", "ignored, no active work from " + source);
                stopIfIdle();
                return;
            }
            cancelRequested = true;
            cancelledRequest = currentRequest;
            currentState = newState(currentRequest, TranscodeState.CANCELLING,
                    state.getProgress(), "Cancelling...", "", true);
            state = currentState;
        }

        log("requestCancel", "source=" + source);
        if (progressReporter != null) { progressReporter.cancel(); }
        if (transcodeFuture != null) { transcodeFuture.cancel(true); }
        // A future cancelled before it started never runs, so the session is also ended by a task
        // queued after it on the single worker thread; it does nothing if the session already ended.
        if (executor != null) { executor.execute(() -> onCancelled(cancelledRequest, null)); }

        // The volatile field is read once, so a concurrent clearActiveSession that nulls it cannot
        // cause a null dereference between the check and the call.
        FfmpegPngExporter currentExporter = transcoder;
        if (currentExporter != null) { currentExporter.cancel(); }

        if (notificationManager != null) {
            notificationManager.notify(FG_ID, buildNotification(
                    currentState, "Cancelling...", currentState.getProgress(),
                    false, true));
        }
    }

    /**
     * Calls after the session has ended are ignored, so a late callback cannot bring a finished
     * status back. Example: progress 5 gives PREPARING with "5%", 42 gives ENCODING with "42%",
     * and any value after a cancel gives CANCELLING with "Cancelling...". newState clamps the
     * value, so 130 is broadcast as 100.
     */
    private void updateProgress(int progress) {
        TranscodeStatus updated;
        synchronized (stateLock) {
            if (!hasActiveSession()) { return; }
            TranscodeState transcodeState = cancelRequested
                    ? TranscodeState.CANCELLING
                    : (progress < 10
                    ? TranscodeState.PREPARING
                    : TranscodeState.ENCODING);
            String message = cancelRequested ? "Cancelling..." : progress + "%";
            updated = newState(currentRequest, transcodeState, progress,
                    message, "", cancelRequested);
            state = updated;
        }

        broadcastTaskUpdate("TaskPercent", updated.getProgress(), updated.getMessage());
        if (notificationManager != null) {
            notificationManager.notify(FG_ID, buildNotification(
                    updated, updated.getMessage(), updated.getProgress(),
                    false, true));
        }
    }

    /**
     * Uses currentRequest rather than a passed request and returns if the session was already
     * ended by a cancel or failure. The output is finalized before the service leaves the
     * foreground and stops.
     */
    private void onCompleted() {
        TranscodeStatus updated;
        SessionRequest request;
        synchronized (stateLock) {
            request = currentRequest;
            if (request == null) { return; }
            updated = newState(request, TranscodeState.COMPLETED, 100,
                    getString(R.string.completed), "", false);
            state = updated;
            clearActiveSession();
        }

        publishOutput(request.output);
        showCompletedNotification(updated);
        stopForeground(true);
        broadcastTaskUpdate("TaskDone", 0, updated.getMessage());
        active.set(false);
        stopSelf();
    }

    /**
     * The ErrorInfo is built outside the lock. A failure from a session that is no longer current
     * is dropped.
     */
    private void onFailed(SessionRequest request, Exception e) {
        ErrorInfo errorInfo = ErrorInfo.fromException(this, e);
        String error = errorInfo.userMessage;
        boolean currentCancelRequested;

        synchronized (stateLock) {
            if (!isCurrentSession(request)) { return; }
            request = currentRequest;
            // Captured before clearActiveSession resets it, so the failure report shows whether a
            // cancel was pending when the error occurred.
            currentCancelRequested = cancelRequested;
            state = newState(request, TranscodeState.FAILED,
                    state.getProgress(), getString(R.string.error), error, false);
            clearActiveSession();
        }

        discardOutput(request.output);
        log("error", errorInfo.stage + ": " + error);
        reportFailure(errorInfo, e, currentCancelRequested, request);
        // Runs after state is set to FAILED, because showFailedNotification reads the error text
        // from getState().
        showFailedNotification();
        broadcastTaskUpdate("TaskInitResult", 1, error);
        stopForeground(true);
        active.set(false);
        stopSelf();
    }

    /**
     * Reached both from runSession's catch, with "Transcode session cancelled", and from the task
     * queued by requestCancel, with null, which becomes "Cancelling...". Whichever runs first ends
     * the session, and isCurrentSession makes the other a no-op.
     */
    private void onCancelled(SessionRequest request, String message) {
        String cancelMessage = message == null || message.isEmpty()
                ? "Cancelling..." : message;
        synchronized (stateLock) {
            if (!isCurrentSession(request)) { return; }
            request = currentRequest;
            state = newState(request, TranscodeState.CANCELLED,
                    state.getProgress(), cancelMessage, "", false);
            clearActiveSession();
        }

        discardOutput(request.output);
        if (notificationManager != null) { notificationManager.cancel(FG_ID); }
        broadcastTaskUpdate("TaskCancelled", 0, cancelMessage);
        stopForeground(true);
        active.set(false);
        stopSelf();
    }

    // Sessions are identified by their start timestamp.
    private boolean isCurrentSession(SessionRequest request) {
        return request != null
                && currentRequest != null
                && currentRequest.startedAt == request.startedAt;
    }

    /**
     * Both conditions are needed: after an ending currentRequest is null, and before handleStart
     * publishes a request the state is IDLE or terminal.
     */
    private boolean hasActiveSession() {
        return currentRequest != null && state.getState().isActive();
    }

    /**
     * shutdownNow interrupts the worker, and throwIfCancelled sees that interrupt. The wait is
     * capped at one second; the executor is nulled so a later ensureExecutor creates a fresh one.
     */
    private void stopProcessing() {
        log("stopProcessing", "stopping service");

        if (progressReporter != null) { progressReporter.cancel(); }
        if (transcodeFuture != null) { transcodeFuture.cancel(true); }
        if (transcoder != null) { transcoder.cancel(); }

        if (executor != null) {
            executor.shutdownNow();
            try {
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    log("stopProcessing", "executor awaitTermination timeout");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log("stopProcessing", "executor interrupt: " + e.getMessage());
            }
            executor = null;
        }

        releaseWakeLock();
    }

    /**
     * The service is not stopped while a session is registered; this lets the early-exit paths in
     * handleStart and requestCancel stop it without ending running work.
     */
    private void stopIfIdle() {
        synchronized (stateLock) {
            if (currentRequest != null) { return; }
        }
        stopSelf();
    }

    /**
     * Every caller holds stateLock. state is left as the terminal snapshot so getState still
     * reports the outcome after the session ends.
     */
    private void clearActiveSession() {
        currentRequest = null;
        transcodeFuture = null;
        transcoder = null;
        progressReporter = null;
        cancelRequested = false;
    }

    /**
     * Maps a status to the same broadcast that its live transition would have sent; FAILED sends
     * its error text rather than its message.
     */
    private void broadcastState(SessionRequest request, TranscodeStatus status) {
        broadcastOutput(request.output);
        if (status == null) { return; }
        switch (status.getState()) {
            case COMPLETED:
                broadcastTaskUpdate("TaskDone", 0, status.getMessage());
                return;
            case FAILED:
                broadcastTaskUpdate("TaskInitResult", 1, status.getError());
                return;
            case CANCELLED:
                broadcastTaskUpdate("TaskCancelled", 0, status.getMessage());
                return;
            default:
                broadcastTaskUpdate("TaskPercent", status.getProgress(),
                        status.getMessage());
                return;
        }
    }

    /**
     * All updates share one intent action; receivers tell them apart by which extra key is
     * present. Its int carries the progress, 1 for a failed TaskInitResult, or 0 for done and
     * cancelled.
     */
    private void broadcastTaskUpdate(String action, int progress, String message) {
        Intent intent = new Intent("ForegroundServiceUpdates");
        intent.putExtra(action, progress);
        intent.putExtra("ServiceMessage", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastOutput(PendingMediaEntry output) {
        if (output == null) { return; }
        Intent intent = new Intent("ForegroundServiceUpdates");
        intent.putExtra("Output_Uri", output.getUri());
        intent.putExtra("Output_Name", output.getFileName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The entry is finalized through MediaHelper before its descriptor is closed.
     */
    private void publishOutput(PendingMediaEntry output) {
        if (output == null) { return; }
        MediaHelper.finalizePendingMediaEntry(this, output);
        closeDescriptor(output);
    }

    /**
     * The descriptor is closed before the entry is deleted; a failed delete is only logged, so the
     * ending continues.
     */
    private void discardOutput(PendingMediaEntry output) {
        if (output == null) { return; }
        closeDescriptor(output);
        try {
            getContentResolver().delete(output.getUri(), null, null);
        } catch (Exception e) {
            log("discardOutputFile", "delete failed: " + e.getMessage());
        }
    }

    private void closeDescriptor(PendingMediaEntry output) {
        if (output == null || output.getFileDescriptor() == null) { return; }
        try {
            output.getFileDescriptor().close();
        } catch (IOException e) {
            log("closeOutputDescriptor", "close failed: " + e.getMessage());
        }
    }

    /**
     * One thread is required: the fallback cancel task queued by requestCancel must run only after
     * runSession has returned.
     */
    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * A partial wake lock with no timeout; the null check avoids a second acquire that a single
     * release would not undo.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm == null || wakeLock != null) { return; }
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyApp:TranscodeWakelock");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) { wakeLock.release(); }
        wakeLock = null;
    }

    /**
     * Low importance keeps progress updates silent.
     */
    private void createNotificationChannel() {
        NotificationChannel chan = new NotificationChannel(
                CHANNEL_ID,
                "Foreground Transcoding Channel",
                NotificationManager.IMPORTANCE_LOW);
        chan.enableLights(false);
        chan.setDescription("Transcoding progress notifications");
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(chan);
        }
    }

    /**
     * The builder is shared across calls, so every field that differs between notifications must
     * be set here on each call. Progress is clamped to 0 to 100, and ongoing notifications are
     * never auto-cancelled.
     */
    private Notification buildNotification(TranscodeStatus status, String contentText,
                                           int progress, boolean indeterminate,
                                           boolean ongoing) {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setContentTitle(getString(R.string.transcode_video))
                    .setOnlyAlertOnce(true);
        }
        notificationBuilder
                .setContentText(contentText)
                .setProgress(100, Math.max(0, Math.min(progress, 100)), indeterminate)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(buildContentIntent(status));
        return notificationBuilder.build();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means each build replaces the extras of the same
     * PendingIntent. The output URI is added only for COMPLETED, so the activity is not pointed at
     * unfinished output.
     */
    private PendingIntent buildContentIntent(TranscodeStatus status) {
        Intent intent = new Intent(this, TranscodeActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (status.getInputUri() != null) {
            intent.putExtra(MediaHelper.videoUriKey, status.getInputUri());
        }
        if (status.getState() == TranscodeState.COMPLETED
                && status.getOutputUri() != null) {
            intent.putExtra("Output_Uri", status.getOutputUri());
        }
        if (status.getOutputName() != null) {
            intent.putExtra("Output_Name", status.getOutputName());
        }
        intent.putExtra("session_state", status.getState().name());
        intent.putExtra("session_progress", status.getProgress());
        intent.putExtra("session_message", status.getMessage());
        intent.putExtra("session_error", status.getError());
        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A call started with startForegroundService must reach this, even on the error paths in
     * handleStart; it uses the data-sync foreground type.
     */
    private void startForegroundNotification(TranscodeStatus status) {
        startForeground(FG_ID,
                buildNotification(status, status.getMessage(), status.getProgress(),
                        false, true), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    private void showCompletedNotification(TranscodeStatus status) {
        if (notificationManager == null) { return; }
        notificationManager.notify(END_ID,
                buildNotification(status, getString(R.string.completed), 100,
                        false, false));
    }

    /**
     * The progress notification is removed first, then the error is shown under END_ID with a zero
     * bar, falling back to the generic error string when the error is empty.
     */
    private void showFailedNotification() {
        if (notificationManager == null) { return; }
        TranscodeStatus status = getState();
        notificationManager.cancel(FG_ID);
        notificationManager.notify(END_ID,
                buildNotification(status,
                        status.getError().isEmpty()
                                ? getString(R.string.error) : status.getError(),
                        0, false, false));
    }

    /**
     * The output URI and name are filled only for active and COMPLETED states, because failed and
     * cancelled sessions delete the output. Example: FAILED gives a null outputUri. Progress is
     * clamped, so -5 becomes 0 and 130 becomes 100; a null request gives taskId -1.
     */
    private TranscodeStatus newState(SessionRequest request,
                                     TranscodeState transcodeState,
                                     int progress, String message, String error,
                                     boolean cancelRequested) {
        Uri inputUri = request != null ? request.videoUri : null;
        Uri outputUri = null;
        String outputName = null;
        if (request != null
                && request.output != null
                && (transcodeState.isActive()
                || transcodeState == TranscodeState.COMPLETED)) {
            outputUri = request.output.getUri();
            outputName = request.output.getFileName();
        }

        return new TranscodeStatus(
                request != null ? request.startedAt : -1L,
                transcodeState,
                Math.max(0, Math.min(progress, 100)),
                inputUri,
                outputUri,
                outputName,
                message == null ? "" : message,
                error == null ? "" : error,
                cancelRequested);
    }

    /**
     * Sends the failure to PosthogTracker with a fixed key order. The input and project URIs are
     * reduced to their schemes, while the output URI and name are sent in full, along with storage
     * details from StorageDiagnostics.
     */
    private void reportFailure(ErrorInfo errorInfo, Exception e,
                               boolean cancelRequestedAtFailure,
                               SessionRequest request) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("stage", errorInfo.stage);
        params.put("user_message", errorInfo.userMessage);
        params.put("technical_message", errorInfo.technicalMessage);
        params.put("exception_type", e != null ? e.getClass().getSimpleName() : "Unknown");
        params.put("cancel_requested", String.valueOf(cancelRequestedAtFailure));
        params.put("video_uri_scheme", request != null && request.videoUri != null
                && request.videoUri.getScheme() != null
                ? request.videoUri.getScheme() : "");
        params.put("project_uri_scheme", request != null ? schemeOf(request.projectUri) : "");
        params.put("output_uri", request != null && request.output != null
                && request.output.getUri() != null
                ? request.output.getUri().toString() : "");
        params.put("output_name", request != null && request.output != null
                ? request.output.getFileName() : "");
        StorageDiagnostics.putStorageInfo(this, params);
        PosthogTracker.track("TranscodeService failure", params);
    }

    /**
     * Used before any session exists, so exception_type is "None" and there is no output to
     * describe; the technical message is trimmed by truncateMessage.
     */
    private void reportStartFailure(String stage, String userMessage,
                                    String technicalMessage, Uri videoUri,
                                    String projectUri) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("stage", stage);
        params.put("user_message", userMessage == null ? "" : userMessage);
        params.put("technical_message", truncateMessage(technicalMessage));
        params.put("exception_type", "None");
        params.put("cancel_requested", String.valueOf(cancelRequested));
        params.put("video_uri_scheme", videoUri != null && videoUri.getScheme() != null
                ? videoUri.getScheme() : "");
        params.put("project_uri_scheme", schemeOf(projectUri));
        StorageDiagnostics.putStorageInfo(this, params);
        PosthogTracker.track("TranscodeService failure", params);
    }

    /**
     * Returns "" for a null, empty or schemeless URI, and "invalid" only if parsing throws.
     */
    private String schemeOf(String uri) {
        if (uri == null || uri.isEmpty()) { return ""; }
        try {
            Uri parsed = Uri.parse(uri);
            return parsed.getScheme() != null ? parsed.getScheme() : "";
        } catch (Exception e) {
            return "invalid";
        }
    }

    /**
     * Checks both the flag and the thread interrupt, which future.cancel(true) or shutdownNow may
     * have set.
     */
    private void throwIfCancelled() {
        if (cancelRequested || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Transcode session cancelled");
        }
    }

    /**
     * Trims, turns line breaks into spaces, and caps the text at 700 characters. Example: a
     * 1000-character message becomes its first 697 characters plus "...".
     */
    private String truncateMessage(String message) {
        if (message == null) { return ""; }
        String cleaned = message.trim().replace('\n', ' ').replace('\r', ' ');
        int maxLength = 700;
        if (cleaned.length() <= maxLength) { return cleaned; }
        return cleaned.substring(0, maxLength - 3) + "...";
    }

    private static final class ErrorInfo {
        final String stage;
        final String userMessage;
        final String technicalMessage;

        ErrorInfo(String stage, String userMessage, String technicalMessage) {
            this.stage = stage;
            this.userMessage = userMessage;
            this.technicalMessage = technicalMessage;
        }

        /**
         * An ExportException supplies its own stage and message, falling back to the generic
         * string when the message is empty, and its detail is preferred over toString for the
         * technical text. Any other exception gets the stage "unexpected" and the generic message.
         */
        static ErrorInfo fromException(TranscodeService service, Exception e) {
            if (e instanceof FfmpegPngExporter.ExportException) {
                FfmpegPngExporter.ExportException exportException =
                        (FfmpegPngExporter.ExportException) e;
                String userMessage = exportException.getMessage();
                if (userMessage == null || userMessage.isEmpty()) {
                    userMessage = service.getString(R.string.video_creation_failed);
                }
                String detail = exportException.getDetail();
                String technicalMessage = detail != null && !detail.isEmpty()
                        ? service.truncateMessage(detail)
                        : service.truncateMessage(exportException.toString());
                return new ErrorInfo(exportException.getStage(), userMessage,
                        technicalMessage);
            }
            String userMessage = service.getString(R.string.video_creation_failed);
            return new ErrorInfo("unexpected", userMessage,
                    service.truncateMessage(e != null
                            ? e.toString() : "Unknown transcode error"));
        }
    }

    /**
     * Every diagnostic goes to PosthogTracker.trackError rather than Logcat; only onDestroy writes
     * to Log directly.
     */
    private void log(String methodName, String message) {
        PosthogTracker.trackError(TAG, methodName, message);
    }
}
