/*
 * Reports the transcode screen's banner ad events to analytics under the TranscodeActivity screen
 * and the banner key. A load is logged as "loaded", and a failure is logged as the text of its
 * MoPub error code.
 */
package org.evvora.autocaptions.utils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Banner events of the transcode screen: logged, the banner view shows what it loaded.
 */
public class BannerAdListener implements MoPubView.BannerAdListener {
    @Override
    public void onBannerLoaded(MoPubView banner) {
        CaptionUtils.logAnalyticsEvent("TranscodeActivity", "banner", "loaded");
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // String.valueOf turns a null error code into the text "null" instead of throwing.
        CaptionUtils.logAnalyticsEvent("TranscodeActivity", "banner", String.valueOf(errorCode));
    }
}
