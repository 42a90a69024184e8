/*
 * Dialog listener that fixes a list position when it is built. A later click passes the activity,
 * that position, the dialog and the button index to the static runProceedOnlineLanguage, so the
 * handler knows which item the dialog was opened for.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

public final class OriginalLanguageSelectListener implements DialogInterface.OnClickListener {
    public final OriginalLanguageActivity activity;
    public final int position;

    public OriginalLanguageSelectListener(OriginalLanguageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runProceedOnlineLanguage(this.activity, this.position, dialog, which);
    }
}
