// Stand-in for ffmpeg-kit's FFmpegKitConfig (com.arthenica package of the older callers); see com.antonkarpenko.ffmpegkit.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.net.Uri;

public class FFmpegKitConfig {
    public static String getSafParameterForWrite(Context context, Uri uri) {
        return com.antonkarpenko.ffmpegkit.FFmpegKitConfig.getSafParameterForWrite(context, uri);
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        // Only the time is copied, unlike ffmpeg-kit's fuller Statistics.
        com.antonkarpenko.ffmpegkit.FFmpegKitConfig.enableStatisticsCallback(
                callback == null ? null : statistics -> callback.apply(new Statistics(statistics.getTime())));
    }
}
