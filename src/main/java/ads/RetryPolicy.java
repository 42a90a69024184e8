/*
 * Holds validated retry limits and computes exponential backoff delays capped at a maximum. The
 * caller counts consecutive failures and passes that count to shouldRetry and delayForAttempt.
 */
package ads;

public final class RetryPolicy {

    private final int maxAttempts;
    private final long initialDelayMs;
    private final long maxDelayMs;
    private final int backoffMultiplier;

    public RetryPolicy(int maxAttempts, long initialDelayMs, long maxDelayMs, int backoffMultiplier) {
        if (maxAttempts < 1)
            throw new IllegalArgumentException("maxRetryAttempts must be at least 1");
        if (initialDelayMs < 1)
            throw new IllegalArgumentException("initialRetryDelayMs must be positive");
        if (maxDelayMs < initialDelayMs)
            throw new IllegalArgumentException("maxRetryDelayMs must be >= initialRetryDelayMs");
        if (backoffMultiplier < 1)
            throw new IllegalArgumentException("retryBackoffMultiplier must be at least 1");

        this.maxAttempts = maxAttempts;
        this.initialDelayMs = initialDelayMs;
        this.maxDelayMs = maxDelayMs;
        this.backoffMultiplier = backoffMultiplier;
    }

    public static RetryPolicy defaults() {
        return new RetryPolicy(
                Integer.MAX_VALUE,  // effectively infinite
                1000,               // 1s initial
                90000,              // 90s max
                2                   // 2x backoff
        );
    }

    /**
     * Returns the delay in ms before the next attempt after a failure.
     */
    public long delayForAttempt(int failedAttemptCount) {
        if (failedAttemptCount < 1)
            throw new IllegalArgumentException("failedAttemptCount must be positive");

        // Starts from initialDelayMs and multiplies once for each earlier failure, stopping at the
        // cap. With defaults(), failures 1, 2 and 3 give 1000, 2000 and 4000 ms, and failure 8
        // would reach 128000, so 90000 is returned.
        long delay = initialDelayMs;
        for (int i = 1; i < failedAttemptCount; i++) {
            if (delay >= maxDelayMs) break;
            delay = delay * backoffMultiplier;
            // Guard against overflow
            if (delay < 0 || delay > maxDelayMs) {
                // A product that wrapped around to a negative value and one above the cap both end
                // at maxDelayMs.
                return maxDelayMs;
            }
        }
        return Math.min(delay, maxDelayMs);
    }

    public boolean shouldRetry(int attempt) {
        // True only for counts from 1 to maxAttempts - 1, so with maxAttempts 3 the third failure
        // is terminal.
        return attempt > 0 && attempt < maxAttempts;
    }
}
