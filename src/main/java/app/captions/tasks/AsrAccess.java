/*
 * Turns an unlock type into the access_type and uuid pair that RecognitionPoller sends with a
 * recognition job. An empty string in either field means that key is left out of the request, and
 * instances are made only through the two static factories.
 */
package app.captions.tasks;

import org.evvora.autocaptions.recognition.RecognitionUnlockType;

public final class AsrAccess {
    private final String accessType;
    private final String uuid;

    private AsrAccess(String accessType, String uuid) {
        this.accessType = accessType;
        this.uuid = uuid;
    }

    /**
     * On the premium path, free video maps to free_video with no uuid and a premium rewarded ad
     * needs the callback uuid. Every other constant falls to legacy, and a null access throws
     * NullPointerException from the switch.
     */
    public static AsrAccess forSource(RecognitionUnlockType access, String rewardedAsrUuid) {
        switch (access) {
            case PREMIUM_FREE_VIDEO:
                return new AsrAccess("free_video", "");
            case PREMIUM_REWARDED_AD:
                return rewardedAccess(rewardedAsrUuid);
            case NONE:
            case STANDARD_REWARDED_AD:
            default:
                return new AsrAccess("legacy", "");
        }
    }

    /**
     * On the standard path only STANDARD_REWARDED_AD yields an access, so every other type sends
     * neither key.
     */
    public static AsrAccess forStandardSource(RecognitionUnlockType access, String rewardedAsrUuid) {
        if (access == RecognitionUnlockType.STANDARD_REWARDED_AD) {
            return rewardedAccess(rewardedAsrUuid);
        }
        return new AsrAccess("", "");
    }

    /**
     * A null or blank uuid is rejected, and a padded value such as " ab1 " is stored as "ab1".
     */
    private static AsrAccess rewardedAccess(String rewardedAsrUuid) {
        if (rewardedAsrUuid == null || rewardedAsrUuid.trim().isEmpty()) {
            throw new IllegalArgumentException("Rewarded ad ASR access requires a callback uuid.");
        }
        return new AsrAccess("rewarded_ad", rewardedAsrUuid.trim());
    }

    public String getAccessType() {
        return accessType;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean hasAccessType() {
        return !accessType.isEmpty();
    }

    public boolean hasUuid() {
        return !uuid.isEmpty();
    }
}
