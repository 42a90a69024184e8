/*
 * Defines a Callable that also accepts a StageListener, through which stages report percentages,
 * coded messages, stage progress and completion.
 */
package app.captions.tasks;

import java.util.concurrent.Callable;

public interface ProgressCallable extends Callable {
    // Receives stage messages and progress updates
    public interface StageListener {
        void onPercent(int percent);

        void onMessage(int code, String message);

        void onStagePercent(int stage);

        void onStageProgress(int percent);

        void onFinish();

        /**
         * By default, a stage start is reported as onPercent with the stage number and a stage end
         * as onStagePercent; the message argument is dropped in both cases.
         */
        default void onStageStart(int stage, String message) {
            onPercent(stage);
        }

        default void onStageEnd(int stage, String message) {
            onStagePercent(stage);
        }
    }

    void setListener(StageListener listener);

}
