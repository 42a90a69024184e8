/*
 * A stateless dialog click handler that passes the dialog and button index through unchanged, so
 * one instance serves any dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Holds no state. Clicks go to OriginalLanguageActivity.runDoNothing.
 */
public final class OriginalLanguageNoOpListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runDoNothing(dialog, which);
    }
}
