/*
 * Dialog click listener that keeps the view and context given at construction and passes them,
 * with the dialog and its which value, to CaptionUtils.sendFeedback on each click.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class ViewContextClickListener implements DialogInterface.OnClickListener {
    public final View view;
    public final Context context;

    public ViewContextClickListener(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CaptionUtils.sendFeedback(this.view, this.context, dialog, which);
    }
}
