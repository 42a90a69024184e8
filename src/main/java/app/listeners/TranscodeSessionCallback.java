package app.listeners;

import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Holds no activity. Statistics go to the static TranscodeActivity.ignoreStatistics.
 */
public final class TranscodeSessionCallback implements StatisticsCallback {
    @Override
    public final void apply(Statistics statistics) {
        TranscodeActivity.ignoreStatistics(statistics);
    }
}
