/*
 * A dialog click handler that fixes, at construction, which list the row belongs to and its index,
 * since a click supplies only the dialog and pressed button; each click forwards all of them, with
 * the dialog and button, to the activity.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Forwards a click with the activity, list kind and position to OriginalLanguageActivity.runLongVideoConfirmed.
 */
public final class OriginalLanguageWatchAdListener implements DialogInterface.OnClickListener {
    public final OriginalLanguageActivity activity;
    public final boolean offline;
    public final int position;

    public OriginalLanguageWatchAdListener(OriginalLanguageActivity activity, boolean offline, int position) {
        this.activity = activity;
        this.offline = offline;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OriginalLanguageActivity.runLongVideoConfirmed(this.activity, this.offline, this.position, dialog, which);
    }
}
