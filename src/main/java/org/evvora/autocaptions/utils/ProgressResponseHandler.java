/*
 * Volley listener for JSON responses that keeps the values needed after a request completes. When
 * the response arrives, it passes them to the static PurchaseManager.handleResponse together with
 * that response.
 */
package org.evvora.autocaptions.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Forwards a response to PurchaseManager.handleResponse with the captured owner, context,
 * request code (the restored quota) and dialog.
 */
public final class ProgressResponseHandler implements Response.Listener<JSONObject> {
    public final PurchaseManager owner;
    public final Context context;
    public final int requestCode;
    public final ProgressDialog dialog;

    public ProgressResponseHandler(PurchaseManager owner, Context context, int requestCode, ProgressDialog dialog) {
        super();
        this.owner = owner;
        this.context = context;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    /**
     * The fields are fixed at construction, so each request needs its own handler; the response is
     * passed on as received.
     */
    @Override
    public final void onResponse(JSONObject response) {
        PurchaseManager.handleResponse(this.owner, this.context, this.requestCode, this.dialog, response);
    }
}
