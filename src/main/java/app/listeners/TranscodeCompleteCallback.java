package app.listeners;

import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Unlike TranscodeSessionCallback, this keeps the activity and passes each statistics update to
 * its updateProgress.
 */
public final class TranscodeCompleteCallback implements StatisticsCallback {
    public final TranscodeActivity activity;

    public TranscodeCompleteCallback(TranscodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void apply(Statistics statistics) {
        this.activity.updateProgress(statistics);
    }
}
