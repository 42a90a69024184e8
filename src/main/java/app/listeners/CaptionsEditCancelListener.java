package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.CaptionsEditActivity;

/**
 * Holds no state. Clicks are passed unchanged to CaptionsEditActivity.onSaveNoClicked.
 */
public final class CaptionsEditCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CaptionsEditActivity.onSaveNoClicked(dialogInterface, i);
    }
}
