package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.CaptionsEditActivity;

/**
 * Keeps the activity so the static onSaveYesClick handler knows which instance to act on.
 */
public final class CaptionsEditActionListener implements DialogInterface.OnClickListener {
    public final CaptionsEditActivity activity;

    public CaptionsEditActionListener(CaptionsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CaptionsEditActivity.onSaveYesClick(this.activity, dialogInterface, i);
    }
}
