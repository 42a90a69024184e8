/*
 * Stateless dialog listener that hands the dialog and clicked button index to the static
 * DownloadLanguageActivity.dismissDownloadDialogTwo.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class DownloadLanguageDismissListenerTwo implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DownloadLanguageActivity.dismissDownloadDialogTwo(dialogInterface, i);
    }
}
