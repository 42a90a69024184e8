/*
 * Dialog click listener that passes the dialog and its which value to
 * CaptionUtils.onCancelClicked.
 */
package org.evvora.autocaptions.utils;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CaptionUtils.onCancelClicked(dialog, which);
    }
}
