/*
 * A dialog click handler with no logic of its own: the timer given at construction travels with
 * every click to the activity's static handler, so behaviour changes belong there.
 */
package app.listeners;

import android.content.DialogInterface;

import java.util.Timer;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Keeps the ad wait's timer; a click cancels it through OriginalLanguageActivity.runCancelTimer.
 */
public final class OriginalLanguageCancelTimerListener implements DialogInterface.OnClickListener {
    public final Timer timer;

    public OriginalLanguageCancelTimerListener(Timer timer) {
        this.timer = timer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runCancelTimer(this.timer, dialog, which);
    }
}
