package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.CaptionsEditActivity;

/**
 * Holds no state. Clicks are passed unchanged to CaptionsEditActivity.onSaveNoClick.
 */
public final class CaptionsEditCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CaptionsEditActivity.onSaveNoClick(dialogInterface, i);
    }
}
