/*
 * A checked exception, so every caller of a cancellable wait must catch or declare it; both
 * constructors only pass through to Exception.
 */
package app.errors;

/**
 * Thrown when a remote task ends by cancellation: the worker thread was interrupted or the server
 * reported the task as cancelled. The cause, when given, is the interrupt that stopped the wait.
 */
public class TaskCancelledException extends Exception {

    public TaskCancelledException() {
        super();
    }

    public TaskCancelledException(Throwable cause) {
        super(cause);
    }
}
