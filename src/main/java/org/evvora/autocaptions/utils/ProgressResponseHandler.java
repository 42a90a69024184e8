package org.evvora.autocaptions.utils;

import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * Forwards a response to CorruptedKeyHandler.handleResponse with the captured owner, context,
 * request code and dialog. The response must be a JSONObject or the cast throws.
 */
public final class ProgressResponseHandler implements e3.p_2.b_2 {
    public final CorruptedKeyHandler owner;
    public final Context context;
    public final int requestCode;
    public final ProgressDialog dialog;

    public ProgressResponseHandler(CorruptedKeyHandler owner, Context context, int requestCode, ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.context = context;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(Object response) {
        CorruptedKeyHandler.handleResponse(this.owner, this.context, this.requestCode, this.dialog, (JSONObject) response);
    }
}
