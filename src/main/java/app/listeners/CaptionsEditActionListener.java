package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.CaptionsEditActivity;

/**
 * Keeps the activity so its onSaveYesClicked handler runs on that instance.
 */
public final class CaptionsEditActionListener implements DialogInterface.OnClickListener {
    public final CaptionsEditActivity activity;

    public CaptionsEditActionListener(CaptionsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.onSaveYesClicked(dialogInterface, i);
    }
}
