package ads;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

/**
 * Applies AdMob SSV configuration to a RewardedAd.
 */
public final class ServerVerifier {

    /**
     * Applies server-side verification options to the ad.
     * Must be called before show().
     */
    public void applyVerification(RewardedAd ad, VerificationParams params) {
        // A new options object is built on every call from the two params values. params must be
        // non-null.
        ServerSideVerificationOptions ssvOptions = new ServerSideVerificationOptions.Builder()
                .setUserId(params.getUserId())
                .setCustomData(params.getCustomData())
                .build();
        ad.setServerSideVerificationOptions(ssvOptions);
    }
}
