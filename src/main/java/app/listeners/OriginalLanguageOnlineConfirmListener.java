/*
 * A dialog click handler that carries the activity and a list row index chosen before the dialog
 * was shown, since a click itself supplies only the dialog and button index.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Forwards a click with the activity and list position to OriginalLanguageActivity.runProceedOnline.
 */
public final class OriginalLanguageOnlineConfirmListener implements DialogInterface.OnClickListener {
    public final OriginalLanguageActivity activity;
    /**
     * Passed on unchanged; this class does no range check.
     */
    public final int position;

    public OriginalLanguageOnlineConfirmListener(OriginalLanguageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runProceedOnline(this.activity, this.position, dialog, which);
    }
}
