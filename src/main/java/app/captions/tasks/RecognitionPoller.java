/*
 * Runs one server-side speech recognition job. It submits the job through FastApiClient, polls
 * every ten seconds until the output blob named after the task id exists, and passes status text
 * to the listener. It then reads the transcript, removes the blob and tells the server the job is
 * finished. Worker code 33 picks CELERY_ASR and a parameter layout with a model key, and any other
 * code picks PREMIUM_ASR. fetchAppUserId turns RevenueCat's asynchronous customer lookup into a
 * blocking call.
 */
package app.captions.tasks;

import android.content.Context;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.recognition.LanguageNormalizer;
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

public class RecognitionPoller {
    private final ProgressCallable.StageListener listener;
    /**
     * Holds the string "null" until a RevenueCat lookup succeeds, and keeps the last id across
     * calls.
     */
    String userId = "null";
    /**
     * Shared by all instances and used only for the language of worker 33 jobs.
     */
    private static final LanguageNormalizer languageFormatter = new LanguageNormalizer();


    public RecognitionPoller(ProgressCallable.StageListener listener) {
        this.listener = listener;
    }


    /**
     * Best-effort: a failed cancel is only logged, so the caller's cancellation exception is what
     * propagates.
     */
    private void cancelTask(FastApiClient client, TaskType type, String id, String logTag) {
        try {
            client.cancel(type, id);
        } catch (Exception e) {
            PosthogTracker.trackError(logTag, "cancel_task", e.toString());
        }
    }

    private void deleteOutput(String logTag, TranscriptionOutput output) {
        try {
            output.delete();
        } catch (Exception e) {
            PosthogTracker.trackError(logTag, "deleteTranscription", e.toString());
        }
    }


    /**
     * Checks the semaphore every 100 ms. On a lookup error or an interrupt it returns the current
     * userId, so callers can get the string "null" instead of an id.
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
     * Cancelled or failed status, exists() failures and setup errors end the poll early, while
     * other status-poll errors are logged and the loop keeps waiting. The sleep comes first, so
     * the first check happens about ten seconds after submission.
     */
    public String pollRecognition(Context context, int worker, String appUserId, String taskId, String audioPathUpload, String audioPathDown, int audioDurationMs, String languageID, int minutesBalance, int version, AsrAccess access) {
        try {
            TaskType type = workerType(worker);
            String workerName = workerName(worker);
            FastApiClient client = new FastApiClient(context);
            submitJob(client, type, buildParams(worker, taskId, audioPathUpload, audioPathDown, appUserId, languageID, audioDurationMs, minutesBalance, version, access));
            // The blob is keyed by taskId, the same value sent as the link parameter.
            TranscriptionOutput output = new FirebaseBlob("asr_output", taskId);

            String resultString = null;
            boolean generated = false;
            ProgressTracker progressTracker = new ProgressTracker(System.currentTimeMillis());

            while (!generated) {
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    cancelTask(client, type, taskId, workerName);
                    throw new TaskCancelledException(e);
                }
                // Stops before the exists and status calls when the interrupt arrived while the
                // thread was awake.
                if (Thread.currentThread().isInterrupted()) {
                    cancelTask(client, type, taskId, workerName);
                    throw new TaskCancelledException();
                }
                try {
                    generated = output.exists();
                } catch (Exception e) {
                    PosthogTracker.trackError(workerName, "outBlob.exists exception", e.toString());
                    throw e;
                }

                if (generated) {
                    break;
                }
                try {
                    long polledAtMs = System.currentTimeMillis();
                    TaskStatus status = progressTracker.update(client.status(type, taskId), polledAtMs);
                    if (status.isCancelled()) {
                        PosthogTracker.trackError(workerName, "terminal_status", status.getRawState() + " " + orEmpty(status.getMessage()));
                        throw new TaskCancelledException();
                    }
                    if (status.isFailed()) {
                        PosthogTracker.trackError(workerName, "terminal_status", status.getRawState() + " " + orEmpty(status.getMessage()));
                        throw new FastApiException(context.getString(R.string.recognition_stage_failed));
                    }
                    ProgressDisplay display = TaskStatusFormatter.format(context, TaskStatusFormatter.Stage.RECOGNITION, status,
                            progressTracker.elapsedSince(polledAtMs));
                    listener.onMessage(display.getPercent(), display.getText());
                } catch (TaskCancelledException | FastApiException e) {
                    throw e;
                } catch (Exception e) {
                    PosthogTracker.trackError(workerName, "status_poll_error", e.toString());
                }
            }

            // Cleanup runs before the [fail] check, so the blob is removed and the server is
            // notified even when the result is a failure.
            if (generated) {
                listener.onMessage(90, context.getString(R.string.recognition_stage_finalizing));
                resultString = output.readText();
                deleteOutput(workerName, output);

                try {
                    client.finish(type, taskId);
                } catch (Exception e) {
                    PosthogTracker.trackError(workerName, "notify_finished", e.toString());
                }

                // Only a transcript equal to exactly [fail] counts as failure, and text that
                // merely contains it is returned.
                if ("[fail]".equals(resultString)) {
                    throw new Exception(workerName + " [fail]");
                }
            }

            return resultString;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Keeps insertion order. For worker 33, audioPathUpload goes under model and audioPathDown,
     * normalized, under language. For other workers audioPathUpload is the language and
     * audioPathDown is not sent. access_type and uuid appear only when non-empty, so
     * forStandardSource with a non-rewarded type adds neither.
     */
    private static Map<String, String> buildParams(int worker, String taskId, String audioPathUpload, String audioPathDown, String appUserId, String languageID, int audioDurationMs, int minutesBalance, int version, AsrAccess access) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("link", taskId);
        params.put("param1", appUserId);
        params.put("param2", languageID);
        params.put("param3", String.valueOf(audioDurationMs));
        params.put("param4", String.valueOf(minutesBalance));
        params.put("version", String.valueOf(version));
        // 33 selects the Whisper worker
        if (worker == 33) {
            params.put("model", audioPathUpload);
            params.put("language", normalizeLanguage(audioPathDown));
        } else {
            params.put("language", audioPathUpload);
        }
        if (access.hasAccessType()) {
            params.put("access_type", access.getAccessType());
        }
        if (access.hasUuid()) {
            params.put("uuid", access.getUuid());
        }
        return params;
    }

    /**
     * Null or blank input gives an empty string without calling the normalizer.
     */
    private static String normalizeLanguage(String languageId) {
        if (languageId == null || languageId.trim().isEmpty()) {
            return "";
        }
        return languageFormatter.normalize(languageId);
    }

    private void submitJob(FastApiClient client, TaskType type, Map<String, String> params) throws IOException {
        client.startV3(type, params);
    }

    private static TaskType workerType(int worker) {
        return worker == 33 ? TaskType.CELERY_ASR : TaskType.PREMIUM_ASR;
    }

    private static String workerName(int worker) {
        return worker == 33 ? "Recognize WORKER_WHISPER" : "Recognize WORKER_RNPD";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call and the erased cast does no check, so the
        // original throwable propagates. The return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
