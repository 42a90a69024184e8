package ads;

/**
 * Immutable value object for AdMob SSV (server-side verification) parameters.
 * Validation enforced at construction boundary.
 */
public final class VerificationParams {

    private final String userId;
    private final String customData;

    /**
     * A null argument throws NullPointerException from trim(), and a blank one throws
     * IllegalArgumentException. Stored values keep their original whitespace.
     */
    public VerificationParams(String userId, String customData) {
        if (userId.trim().isEmpty())
            throw new IllegalArgumentException("userId must not be empty");
        if (customData.trim().isEmpty())
            throw new IllegalArgumentException("customData must not be empty");
        this.userId = userId;
        this.customData = customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomData() {
        return customData;
    }
}
