/*
 * Runs a chain of recognition steps, each a ProgressCallable wrapped in a FutureTask, on one
 * executor thread. A subclass's prepare fills listeners and tasks in the same order, and startAll
 * then submits every task in list order. Because the executor has a single thread, the steps run
 * one after another in that order. cancelAll, allDone and notifyListeners walk the same lists, and
 * subclasses override getResult and getTexts to read one particular step's future.
 */
package org.evvora.autocaptions.recognition2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.recognition.ProgressCallable;

public class BaseTaskQueue {

    protected Context context;
    /**
     * Shared by every step, so a later step only starts after the one submitted before it has
     * finished.
     */
    protected final ExecutorService executor;
    /**
     * Kept in step so notifyListeners can reach each callable that prepare created.
     */
    protected List<ProgressCallable> listeners;

    protected List<FutureTask> tasks;

    public BaseTaskQueue(Context context) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        listeners = new ArrayList<>();
        tasks = new ArrayList<>();
    }

    public void prepare() {
        throw null;
    }

    public void cancelAll() {
        // cancel(true) interrupts a step that is running. A step still waiting in the executor
        // then does nothing when its turn comes, and finished steps keep their result.
        for (FutureTask task : tasks) {
            task.cancel(true);
        }
    }

    public void startAll() {
        // Call this only after prepare. A FutureTask runs once, so calling startAll a second time
        // does not repeat finished steps.
        for (FutureTask task : tasks) {
            executor.execute(task);
        }
    }

    public boolean allDone() {
        // Returns true on an empty list, which is the case before prepare has run.
        for (FutureTask task : tasks) {
            if (!task.isDone()) {
                return false;
            }
        }
        return true;
    }

    public d.h.p.d_2<List<String>, Double> getResult() {
        throw null;
    }

    public List<String> getTexts() throws InterruptedException, ExecutionException {
        return null;
    }

    public void notifyListeners(ProgressCallable.ProgressListener listener) {
        // Every step gets the same listener, so progress from the whole chain reaches one
        // receiver.
        for (ProgressCallable pc : listeners) {
            pc.setListener(listener);
        }
    }

    public void shutdown() {
        // Queued steps still run to the end. Only new submissions are refused, so cancel first to
        // stop pending work.
        executor.shutdown();
    }
}
