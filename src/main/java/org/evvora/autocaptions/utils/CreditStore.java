/*
 * Exposes the minutes stored by MinutesManager as credits and quota. Reads and additions go
 * straight to the inherited minute methods, so both sets of names work on one balance.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

/**
 * The credit balance under the name the newer screens use: the minutes of MinutesManager.
 */
public class CreditStore extends MinutesManager {
    public CreditStore(Context context) {
        super(context);
    }

    public int getCredits() {
        return getMinutes();
    }

    public void addQuota(int quota) {
        addMinutes(quota);
    }
}
