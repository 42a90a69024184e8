/*
 * Adds setListener to Callable so tasks can report status, progress and partial text. Tasks that
 * use the listener need it set before call().
 */
package org.evvora.autocaptions.recognition;

import java.util.concurrent.Callable;

public interface ProgressCallable<V> extends Callable {
    public interface ProgressListener {
        void reportStatus(int status);
        void reportProgress(int progress);
        void reportPartialResult(int progress, String text);
    }
    void setListener(ProgressListener listener);
}
