/*
 * Runs one premium text-to-speech job. It starts the job through FastApiClient, polls every three
 * seconds until the tts_output blob appears, and reports percentages to the listener. The audio is
 * then copied to a local temp file, the blob deleted and the server notified, and the file's path
 * is returned. audioPathUpload serves both as the task id for status, cancel and finish and as the
 * blob name.
 */
package app.captions.tasks;

import android.content.Context;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.RevenueCatProvider;

import app.errors.TaskCancelledException;
import app.fastapi.FastApiClient;
import app.fastapi.FastApiException;
import app.fastapi.ProgressDisplay;
import app.fastapi.ProgressTracker;
import app.fastapi.TaskStatus;
import app.fastapi.TaskStatusFormatter;
import app.fastapi.TaskType;

/**
 * Progress calls on the listener are not null-checked, so it must be non-null.
 */
public class TtsPoller {
    private final ProgressCallable.StageListener listener;
    /**
     * Holds the string "null" until a lookup succeeds, and fetchAppUserId returns it as is on
     * error or interrupt.
     */
    String userId = "null";


    public TtsPoller(ProgressCallable.StageListener listener) {
        this.listener = listener;
    }


    /**
     * Best-effort cancel keyed by the same audioPathUpload used to start the job, with failures
     * only logged.
     */
    private void cancelTask(FastApiClient client, String taskId) {
        try {
            client.cancel(TaskType.PREMIUM_TTS, taskId);
        } catch (Exception e) {
            PosthogTracker.trackError("get_status_tts_premium", "cancel_task", e.toString());
        }
    }

    private void deleteOutput(TranscriptionOutput output) {
        try {
            output.delete();
        } catch (Exception e) {
            PosthogTracker.trackError("get_status_tts_premium", "deleteGeneratedAudio", e.toString());
        }
    }

    /**
     * Polls the semaphore every 100 ms instead of blocking, so an interrupt can end the wait
     * early.
     */
    public String fetchAppUserId(Context context) {
        Semaphore signal = new Semaphore(0);
        RevenueCatProvider.getInstance(context).getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onError(PurchasesError error) {
                signal.release();
            }

            @Override
            public void onReceived(CustomerInfo customerInfo) {
                userId = customerInfo.getOriginalAppUserId();
                signal.release();
            }
        });
        while (!signal.tryAcquire()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return userId;
            }
            if (Thread.currentThread().isInterrupted()) {
                return userId;
            }
        }
        return userId;
    }


    /**
     * Values land as follows: audioPathUpload to link_audio, audioPathDown to link_srt and link to
     * language. appUserId goes to param1, languageIDdown to param2, minutesBalance to param3 and
     * audioDurationMs to param4.
     */
    public String pollTts(Context context, int worker, String appUserId, String audioPathUpload, String audioPathDown, String link, String languageID, int minutesBalance, String languageIDdown, int audioDurationMs, int version) {
        try {
            FastApiClient client = new FastApiClient(context);

            String resultString = null;
            Map<String, String> params = new LinkedHashMap<>();
            params.put("link_audio", audioPathUpload);
            params.put("link_srt", audioPathDown);
            params.put("language", link);
            params.put("param1", appUserId);
            params.put("param2", languageIDdown);
            params.put("param3", String.valueOf(minutesBalance));
            params.put("param4", String.valueOf(audioDurationMs));
            params.put("version", String.valueOf(version));
            client.start(TaskType.PREMIUM_TTS, params);

            TranscriptionOutput outBlob = new FirebaseBlob("tts_output", audioPathUpload);
            ProgressTracker progressTracker = new ProgressTracker(System.currentTimeMillis());

            boolean generated = false;

            while (!generated) {
                try {
                    // Sleeping first puts the first check about three seconds after start. An
                    // interrupt here cancels the server job before surfacing as
                    // TaskCancelledException.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    cancelTask(client, audioPathUpload);
                    throw new TaskCancelledException(e);
                }

                if (Thread.currentThread().isInterrupted()) {
                    cancelTask(client, audioPathUpload);
                    throw new TaskCancelledException();
                }

                try {
                    generated = outBlob.exists();
                } catch (Exception e) {
                    PosthogTracker.trackError("get_status_tts_premium", "outBlob.exists exception", e.toString());
                    // A failing existence check ends the poll at once rather than retrying.
                    throw e;
                }

                if (generated) {
                    break;
                }
                try {
                    long polledAtMs = System.currentTimeMillis();
                    TaskStatus status = progressTracker.update(client.status(TaskType.PREMIUM_TTS, audioPathUpload), polledAtMs);
                    if (status.isCancelled()) {
                        PosthogTracker.trackError("get_status_tts_premium", "terminal_status", status.getRawState() + " " + orEmpty(status.getMessage()));
                        throw new TaskCancelledException();
                    }
                    if (status.isFailed()) {
                        PosthogTracker.trackError("get_status_tts_premium", "terminal_status", status.getRawState() + " " + orEmpty(status.getMessage()));
                        throw new FastApiException(context.getString(R.string.tts_stage_failed));
                    }
                    ProgressDisplay display = TaskStatusFormatter.format(context, TaskStatusFormatter.Stage.TTS, status,
                            progressTracker.elapsedSince(polledAtMs));
                    // Only the percent is forwarded, and the formatted text is dropped for this
                    // stage.
                    listener.onStageProgress(display.getPercent());
                } catch (TaskCancelledException | FastApiException e) {
                    throw e;
                } catch (Exception e) {
                    PosthogTracker.trackError("get_status_tts_premium", "status_poll_error", e.toString());
                }
            }

            if (generated) {
                listener.onStageProgress(90);

                // File.createTempFile with a null suffix uses .tmp in the default temp directory,
                // and the returned path points to this file.
                File tempFile = File.createTempFile("temp_audio", null);
                outBlob.writeTo(tempFile.getAbsolutePath());
                resultString = tempFile.getAbsolutePath();
                // Removal and the finish notice happen before the content check, so they run even
                // for a failed job.
                deleteOutput(outBlob);

                try {
                    client.finish(TaskType.PREMIUM_TTS, audioPathUpload);
                } catch (Exception e) {
                    PosthogTracker.trackError("get_status_tts_premium", "notify_finished", e.toString());
                }

                // A file starting with exactly the six characters [fail] is treated as failure
                // even if more bytes follow, and a file shorter than six bytes throws too.
                byte[] bytes = new byte[6];

                try (FileInputStream fis = new FileInputStream(tempFile)) {
                    if (fis.read(bytes) != 6) {
                        throw new Exception("Failed to read the first 6 bytes.");
                    }
                }
                String result = new String(bytes);

                if ("[fail]".equals(result)) {
                    PosthogTracker.trackError("WorkerTTS", "empty fail", result);
                    throw new Exception("get_status_tts_premium [fail]");
                }
            }

            return resultString;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Keeps a null status message from appearing as the word null in the log.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
