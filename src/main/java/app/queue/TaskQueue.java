/*
 * Base for queues that run a fixed list of FutureTasks one after another on a private
 * single-thread executor. A subclass's buildTasks fills tasks in run order and fills listeners
 * with the matching step objects. executeAll then submits them in that order, so a step can safely
 * be handed futures added before it. The base getResult and buildTasks throw, so subclasses that
 * are used must override them.
 */
package app.queue;

import android.content.Context;

import app.recognition.AppTask;

import app.util.ResultPair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TaskQueue {

    /**
     * A single thread means submission order is execution order, and no two steps ever run at
     * once.
     */
    protected final ExecutorService executor;

    /**
     * Futures in run order, filled by buildTasks. Several subclasses treat the last entry as the
     * result.
     */
    protected List<FutureTask> tasks;
    protected List<AppTask> listeners;
    protected Context context;

    public TaskQueue(Context context){
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        listeners = new ArrayList<>();
        tasks = new ArrayList<>();
    }

    public void cancelAll(){
        for (FutureTask task : tasks) {
            // Interrupts a running step. A queued future marked cancelled does nothing when the
            // executor later reaches it, and finished futures are unchanged.
            task.cancel(true);
        }
    }

    public void executeAll(){
        for(FutureTask task : tasks){
            // Needs buildTasks first. A second call resubmits the same futures, and each
            // FutureTask body runs at most once.
            executor.execute(task);
        }
    }

    /**
     * Cancelled and failed tasks count as done. An empty list, as before buildTasks, returns true.
     */
    public boolean isAllDone(){
        boolean areAllDone = true;
        for (FutureTask task : tasks) {
            if( !task.isDone() ){
                areAllDone = false;
                break;
            }
        }
        return areAllDone;
    }

    public ResultPair<List<String>, Double> getResult(){
        throw new NullPointerException();
    }

    public List<String> getTexts() throws InterruptedException, ExecutionException {
        return null;
    }

    public void buildTasks() {
        throw new NullPointerException();
    }

    /**
     * Gives the same listener to every step object registered by buildTasks. With no registered
     * steps it does nothing.
     */
    public void notifyListeners(AppTask.ProgressListener listener){
        for (AppTask task : listeners){
            task.setProgressListener(listener);
        }
    }

    public void shutdown() {
        // Already submitted steps still run, but any later executeAll is rejected with
        // RejectedExecutionException.
        executor.shutdown();
    }

}
