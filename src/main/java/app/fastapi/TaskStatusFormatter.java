/*
 * Turns a TaskStatus into a ProgressDisplay for one of three stages, made of a percentage inside a
 * fixed per-stage band and a localized text line. Failed, cancelled and unsupported statuses are
 * handled first and ignore the server message. Every other state picks a point in the band and a
 * stage-specific string resource, and a non-blank server message replaces that text. Queue text
 * also depends on the elapsed time passed in and on the queue position. All strings are resolved
 * through the given Context.
 */
package app.fastapi;

import android.content.Context;

import org.evvora.autocaptions.R;

public abstract class TaskStatusFormatter {
    /**
     * Selects the band and the string set; TTS uses the same band as RECOGNITION.
     */
    public enum Stage {
        RECOGNITION,
        TRANSLATION,
        TTS
    }

    /**
     * Failure shows the band end, for example 89 for recognition, while cancelled and unsupported
     * statuses drop back to the band start.
     */
    public static ProgressDisplay format(Context context, Stage stage, TaskStatus status, long elapsedMillis) {
        if (status.isFailed()) {
            return new ProgressDisplay(getProgressEnd(stage), getFailedText(context, stage));
        }
        if (status.isCancelled()) {
            return new ProgressDisplay(getProgressStart(stage), getCancelledText(context, stage));
        }
        if (status.isUnsupported()) {
            return new ProgressDisplay(getProgressStart(stage), getStageUnsupportedText(context, stage));
        }

        // Only the states not caught above arrive here, and UNKNOWN falls into the default branch.
        switch (status.getState()) {
            case QUEUED:
                return new ProgressDisplay(getProgressStart(stage), pickDetail(status, getQueuedText(context, stage, status, elapsedMillis)));
            case STARTED:
                // STARTED stays at the band start until PROGRESS reports counters.
                return new ProgressDisplay(getProgressStart(stage), pickDetail(status, getStartedText(context, stage)));
            case PROGRESS:
                return new ProgressDisplay(getProgressPercent(stage, status), pickDetail(status, getProcessingText(context, stage)));
            case RETRYING:
                // RETRYING sits at the band midpoint whatever its counters say.
                return new ProgressDisplay(getRetryingProgress(stage), pickDetail(status, getRetryingText(context, stage)));
            case SUCCESS:
                // SUCCESS shows the same band end as failure, but with finalizing text.
                return new ProgressDisplay(getProgressEnd(stage), pickDetail(status, getFinalizingText(context, stage)));
            default:
                return new ProgressDisplay(getProgressStart(stage), pickDetail(status, getUnknownText(context, stage)));
        }
    }

    /**
     * The band starts at 92 for TRANSLATION and at 25 for RECOGNITION and TTS.
     */
    private static int getProgressStart(Stage stage) {
        return stage == Stage.TRANSLATION ? 92 : 25;
    }

    /**
     * The band ends at 97 for TRANSLATION and at 89 otherwise, giving band widths of 5 and 64
     * points.
     */
    private static int getProgressEnd(Stage stage) {
        return stage == Stage.TRANSLATION ? 97 : 89;
    }

    /**
     * Integer midpoint: 25 and 89 give 57, and 92 and 97 give 94.
     */
    private static int getRetryingProgress(Stage stage) {
        return midpoint(getProgressStart(stage), getProgressEnd(stage));
    }

    /**
     * Maps current/total linearly into the band, clamped to 0..1 so overshoot or negative counts
     * stay inside. For example, 30 of 120 for RECOGNITION gives 25 + round(64 × 0.25) = 41.
     * Without usable counters the midpoint is shown instead.
     */
    private static int getProgressPercent(Stage stage, TaskStatus status) {
        if (!status.hasProgress()) {
            return midpoint(getProgressStart(stage), getProgressEnd(stage));
        }

        double current = status.getCurrent();
        double total = status.getTotal();
        double ratio = total <= 0.0 ? 0.0 : current / total;
        ratio = Math.max(0.0, Math.min(ratio, 1.0));

        int start = getProgressStart(stage);
        int end = getProgressEnd(stage);
        return start + (int) Math.round((end - start) * ratio);
    }

    private static int midpoint(int start, int end) {
        return start + (end - start) / 2;
    }

    /**
     * The server message wins when it is non-blank; a null or blank message falls back to the
     * local string.
     */
    private static String pickDetail(TaskStatus status, String fallback) {
        String message = status.getMessage();
        return message == null || message.trim().isEmpty() ? fallback : message;
    }

    /**
     * From 45 000 ms elapsed the slow wording is used, and a position that is null, zero or
     * negative uses the variant without a number. For example, 50 s with position 4 picks the
     * slow-with-position resource formatted with 4.
     */
    private static String getQueuedText(Context context, Stage stage, TaskStatus status, long elapsedMillis) {
        Integer position = status.getPosition();
        boolean slowWait = elapsedMillis >= 45000L;

        if (slowWait) {
            if (position != null && position > 0) {
                // The position is passed as a format argument, so the with-position resources must
                // contain a matching placeholder.
                return context.getString(getQueueSlowPositionResId(stage), position);
            }
            return context.getString(getQueueSlowResId(stage));
        }

        if (position != null && position > 0) {
            return context.getString(getQueuePositionResId(stage), position);
        }
        return context.getString(getQueueResId(stage));
    }

    /**
     * In each selector RECOGNITION shares the default branch, so the recognition string is also
     * the fallback.
     */
    private static int getQueuePositionResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_queue_with_position;
            case TTS:
                return R.string.tts_stage_queue_with_position;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_queue_with_position;
        }
    }

    private static int getQueueResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_queue;
            case TTS:
                return R.string.tts_stage_queue;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_queue;
        }
    }

    private static int getQueueSlowPositionResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_queue_slow_with_position;
            case TTS:
                return R.string.tts_stage_queue_slow_with_position;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_queue_slow_with_position;
        }
    }

    private static int getQueueSlowResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_queue_slow;
            case TTS:
                return R.string.tts_stage_queue_slow;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_queue_slow;
        }
    }

    private static int getStartedResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_started;
            case TTS:
                return R.string.tts_stage_started;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_started;
        }
    }

    private static int getRetryingResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_retrying;
            case TTS:
                return R.string.tts_stage_retrying;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_retrying;
        }
    }

    private static int getProcessingResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_processing;
            case TTS:
                return R.string.tts_stage_processing;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_processing;
        }
    }

    private static int getFinalizingResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_finalizing;
            case TTS:
                return R.string.tts_stage_finalizing;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_finalizing;
        }
    }

    private static int getFailedResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_failed;
            case TTS:
                return R.string.tts_stage_failed;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_failed;
        }
    }

    private static int getCancelledResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_cancelled;
            case TTS:
                return R.string.tts_stage_cancelled;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_cancelled;
        }
    }

    private static int getUnknownResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_unknown;
            case TTS:
                return R.string.tts_stage_unknown;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_unknown;
        }
    }

    private static int getStageUnsupportedResId(Stage stage) {
        switch (stage) {
            case TRANSLATION:
                return R.string.translation_stage_unsupported_status;
            case TTS:
                return R.string.tts_stage_unsupported_status;
            case RECOGNITION:
            default:
                return R.string.recognition_stage_unsupported_status;
        }
    }

    /**
     * These wrappers resolve the selected resource without any format arguments.
     */
    private static String getStartedText(Context context, Stage stage) {
        return context.getString(getStartedResId(stage));
    }

    private static String getRetryingText(Context context, Stage stage) {
        return context.getString(getRetryingResId(stage));
    }

    private static String getProcessingText(Context context, Stage stage) {
        return context.getString(getProcessingResId(stage));
    }

    private static String getFinalizingText(Context context, Stage stage) {
        return context.getString(getFinalizingResId(stage));
    }

    private static String getFailedText(Context context, Stage stage) {
        return context.getString(getFailedResId(stage));
    }

    private static String getCancelledText(Context context, Stage stage) {
        return context.getString(getCancelledResId(stage));
    }

    private static String getUnknownText(Context context, Stage stage) {
        return context.getString(getUnknownResId(stage));
    }

    private static String getStageUnsupportedText(Context context, Stage stage) {
        return context.getString(getStageUnsupportedResId(stage));
    }
}
