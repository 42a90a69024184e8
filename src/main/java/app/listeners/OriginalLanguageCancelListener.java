/*
 * Stateless dialog listener that hands the dialog and button index to the static
 * OriginalLanguageActivity.runCancelQuietly.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

public final class OriginalLanguageCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runCancelQuietly(dialog, which);
    }
}
