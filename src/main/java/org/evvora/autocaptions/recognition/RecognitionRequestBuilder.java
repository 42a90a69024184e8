/*
 * Builds a RecognitionRequest over the stored Context, with a new free-video client and a new
 * credit store on each call.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import org.evvora.autocaptions.utils.CreditStore;

public final class RecognitionRequestBuilder {
    /**
     * Kept so build() can be called more than once.
     */
    private final Context context;

    public RecognitionRequestBuilder(Context context) {
        this.context = context;
    }

    public RecognitionRequest build() {
        return new RecognitionRequest(new RecognitionFreeVideoClient(context), new CreditStore(context));
    }
}
