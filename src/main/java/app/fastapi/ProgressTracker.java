/*
 * Remembers the last meaningful task status and the moment it began, so callers can measure how
 * long a task has stayed in its current state or queue place. Call update with each polled status.
 * It keeps the previous status when a poll returns null, or returns UNKNOWN or UNSUPPORTED while
 * the task is not finished. It restarts the clock whenever the state or queue position changes.
 */
package app.fastapi;

public final class ProgressTracker {
    private long startedAt;
    private TaskStatus lastStatus;

    public ProgressTracker(long startedAt) {
        this.startedAt = startedAt;
    }

    /**
     * Clamped at zero, so a timestamp earlier than the last reset gives 0 instead of a negative
     * duration.
     */
    public long elapsedSince(long timestamp) {
        return Math.max(0, timestamp - startedAt);
    }

    public TaskStatus update(TaskStatus status, long timestamp) {
        TaskStatus resolvedStatus = resolveStatus(status);
        if (isStatusChanged(lastStatus, resolvedStatus)) {
            startedAt = timestamp;
        }
        lastStatus = resolvedStatus;
        return resolvedStatus;
    }

    private TaskStatus resolveStatus(TaskStatus status) {
        if (status == null) {
            return lastStatus;
        }
        if (status.isUnknownOrUnsupported() && lastStatus != null && !lastStatus.isFinished()) {
            return lastStatus;
        }
        return status;
    }

    /**
     * A move from position 3 to 2 counts as a change, so the elapsed time restarts each time the
     * queue advances.
     */
    private static boolean isStatusChanged(TaskStatus previous, TaskStatus current) {
        if (current == null) {
            return false;
        }
        if (previous == null) {
            return true;
        }
        if (previous.getState() != current.getState()) {
            return true;
        }
        Integer previousPosition = previous.getPosition();
        Integer currentPosition = current.getPosition();
        if (previousPosition == null && currentPosition == null) {
            return false;
        }
        if (previousPosition == null || currentPosition == null) {
            return true;
        }
        return !previousPosition.equals(currentPosition);
    }
}
