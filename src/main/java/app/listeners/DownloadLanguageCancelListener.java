/*
 * Stateless dialog listener that hands the dialog and the clicked button index to the static
 * DownloadLanguageActivity.cancelDownload.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class DownloadLanguageCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DownloadLanguageActivity.cancelDownload(dialogInterface, i);
    }
}
