/*
 * Immutable snapshot of one task poll. It holds the normalized state, the server's original state
 * text, an optional message, progress counters, queue position, estimated seconds and the HTTP
 * code. parseState maps many server spellings onto a small fixed set of states, and the is-methods
 * group those states. Instances come only from create and unsupported.
 */
package app.fastapi;

import java.util.Locale;

public final class TaskStatus {
    public enum State {
        QUEUED,
        STARTED,
        PROGRESS,
        RETRYING,
        SUCCESS,
        FAILURE,
        CANCELLED,
        UNSUPPORTED,
        UNKNOWN
    }

    private final State state;
    private final String rawState;
    private final String message;
    private final Double current;
    private final Double total;
    private final Integer position;
    private final Integer eta;
    private final int httpCode;

    private TaskStatus(State state, String rawState, String message, Double current, Double total, Integer position, Integer eta, int httpCode) {
        this.state = state;
        this.rawState = rawState;
        this.message = message;
        this.current = current;
        this.total = total;
        this.position = position;
        this.eta = eta;
        this.httpCode = httpCode;
    }

    public static TaskStatus create(State state, String rawState, String message, Double current, Double total, Integer position, Integer eta, int httpCode) {
        return new TaskStatus(state, rawState, message, current, total, position, eta, httpCode);
    }

    /**
     * Used when the status endpoint itself is unavailable; the raw state is empty and no progress,
     * position or estimate is set.
     */
    public static TaskStatus unsupported(int httpCode, String message) {
        return new TaskStatus(State.UNSUPPORTED, "", message, null, null, null, null, httpCode);
    }

    /**
     * Trims the input and ignores case, using Locale.ROOT so uppercasing does not depend on the
     * device locale. For example, " Canceled " gives CANCELLED and TIMEOUT counts as FAILURE,
     * while any unlisted word, null or blank gives UNKNOWN.
     */
    public static State parseState(String rawState) {
        if (rawState == null || rawState.trim().isEmpty()) {
            return State.UNKNOWN;
        }
        String normalized = rawState.trim().toUpperCase(Locale.ROOT);
        switch (normalized) {
            case "QUEUED":
            case "RECEIVED":
            case "PENDING":
            case "ENQUEUED":
            case "IN_QUEUE":
                return State.QUEUED;
            case "STARTED":
            case "PROCESSING":
            case "RUNNING":
                return State.STARTED;
            case "PROGRESS":
            case "IN_PROGRESS":
                return State.PROGRESS;
            case "RETRY":
            case "RETRYING":
                return State.RETRYING;
            case "SUCCESS":
            case "SUCCEEDED":
            case "COMPLETED":
            case "FINISHED":
            case "DONE":
                return State.SUCCESS;
            case "FAILURE":
            case "FAILED":
            case "ERROR":
            case "TIMEOUT":
            case "TIMED_OUT":
                return State.FAILURE;
            case "CANCELLED":
            case "CANCELED":
                return State.CANCELLED;
            default:
                return State.UNKNOWN;
        }
    }

    public State getState() {
        return state;
    }

    public String getRawState() {
        return rawState;
    }

    public String getMessage() {
        return message;
    }

    public Double getCurrent() {
        return current;
    }

    public Double getTotal() {
        return total;
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * Requires both counters and a positive total, so current divided by total never divides by
     * zero.
     */
    public boolean hasProgress() {
        return current != null && total != null && total > 0;
    }

    public boolean isUnsupported() {
        return state == State.UNSUPPORTED;
    }

    public boolean isSuccess() {
        return state == State.SUCCESS;
    }

    public boolean isFailed() {
        return state == State.FAILURE;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    /**
     * Only SUCCESS, FAILURE and CANCELLED are terminal; UNKNOWN, UNSUPPORTED and the running
     * states are not.
     */
    public boolean isFinished() {
        return isSuccess() || isFailed() || isCancelled();
    }

    /**
     * Lets ProgressTracker tell a poll with no usable state apart from a real one.
     */
    public boolean isUnknownOrUnsupported() {
        return state == State.UNKNOWN || state == State.UNSUPPORTED;
    }
}
