/*
 * A stateless dialog click handler, so one instance can serve any number of dialogs, since the
 * dialog and button arrive with each click.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Holds no state. Clicks go to OriginalLanguageActivity.runCancelDialog.
 */
public final class OriginalLanguageDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runCancelDialog(dialog, which);
    }
}
