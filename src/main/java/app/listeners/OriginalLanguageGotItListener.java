/*
 * A stateless dialog click handler that passes the clicked dialog and button index through
 * unchanged, so any instance serves any dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Holds no state. Clicks go to OriginalLanguageActivity.runCancelSilently.
 */
public final class OriginalLanguageGotItListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runCancelSilently(dialog, which);
    }
}
