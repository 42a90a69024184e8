/*
 * Turns a dialog click into a call to a static CaptionsEditActivity handler with the same dialog
 * and button index, so no activity instance is kept.
 */
package app.listeners;

import android.content.DialogInterface;

import org.evvora.autocaptions.CaptionsEditActivity;

/**
 * Holds no state. Clicks are forwarded to CaptionsEditActivity.onSaveOkClicked.
 */
public final class CaptionsEditDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CaptionsEditActivity.onSaveOkClicked(dialogInterface, i);
    }
}
