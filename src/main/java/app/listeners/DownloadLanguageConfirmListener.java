/*
 * Dialog listener bound to one DownloadLanguageActivity: a click passes that activity, the dialog
 * and the button index to the static confirmDownload, so the handler can act on the instance that
 * built the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class DownloadLanguageConfirmListener implements DialogInterface.OnClickListener {
    public final DownloadLanguageActivity activity;

    public DownloadLanguageConfirmListener(DownloadLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DownloadLanguageActivity.confirmDownload(this.activity, dialogInterface, i);
    }
}
