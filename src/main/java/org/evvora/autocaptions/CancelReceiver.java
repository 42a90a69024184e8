/*
 * A broadcast receiver that ends a running recognition from outside the app's screens by stopping
 * its service.
 */
package org.evvora.autocaptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.evvora.autocaptions.services.RecognitionService;

/**
 * The Cancel action of the recognition notification: stops RecognitionService, which cancels its
 * task and tells the recognition screen to finish.
 */
public class CancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; putting the constant first in equals also copes with a null
        // action.
        if ("STOP_FOREGROUND_SERVICE".equals(intent.getAction())) {
            context.stopService(new Intent(context, RecognitionService.class));
        }
    }
}
