/*
 * Builds absolute endpoint URLs by appending fixed paths to the base address taken from the string
 * resource domain, rereading that resource through the given Context on every call. Every path
 * here starts with a slash, so a base ending in a slash produces a double slash.
 */
package app.fastapi;

import android.content.Context;

import org.evvora.autocaptions.R;

public abstract class ApiUrls {
    /**
     * Every builder below and FastApiClient's Context constructor go through here, so changing the
     * resource moves all requests at once.
     */
    public static String getBaseUrl(Context context) {
        return context.getString(R.string.domain);
    }

    public static String getCheckStatusUrl(Context context) {
        return getBaseUrl(context) + "/check_status/";
    }

    public static String getPremiumCheckUrl(Context context) {
        return getBaseUrl(context) + "/free_videos/premium/check";
    }

    public static String getStandardCheckUrl(Context context) {
        return getBaseUrl(context) + "/free_videos/standard/check";
    }

    public static String getPremiumRewardedAdConsumeUrl(Context context) {
        return getBaseUrl(context) + "/free_videos/premium/rewarded_ad/consume";
    }

    public static String getPremiumConsumeUrl(Context context) {
        return getBaseUrl(context) + "/free_videos/premium/consume";
    }

    public static String getStandardRewardedAdConsumeUrl(Context context) {
        return getBaseUrl(context) + "/free_videos/standard/rewarded_ad/consume";
    }

    public static String getPurchasesCheckUrl(Context context) {
        return getBaseUrl(context) + "/purchases/check";
    }

    public static String getPurchasesInsertUrl(Context context) {
        return getBaseUrl(context) + "/purchases/insert";
    }
}
