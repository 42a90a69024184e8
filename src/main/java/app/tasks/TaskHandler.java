/*
 * Declares adding a CompletionListener and starting work that returns a Play services Task.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

public interface TaskHandler {
    void addListener(final CompletionListener listener);

    Task execute(final boolean log);
}
