/*
 * Reads the rewarded-minutes balance from the rewardedminutes shared-preferences file, with 0 when
 * nothing is stored.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rewarded-minutes store under the name its callers use: RewardedMinutes, on the same
 * preferences file.
 */
public class RewardedMinutesStore extends RewardedMinutes {
    SharedPreferences preferences;
    private final Context context;
    /**
     * One editor is created in the constructor and reused for every write.
     */
    private final SharedPreferences.Editor editor;

    public RewardedMinutesStore(Context context) {
        super(context);
        preferences = context.getSharedPreferences("rewardedminutes", 0);
        this.context = context;
        editor = preferences.edit();
    }
    
    
    private int loadBalance() {
        // Each read writes the value straight back with a synchronous commit, so the key exists in
        // the file after the first read.
        int balance = preferences.getInt("rewardedminutesbalance", 0);
        saveBalance(balance);
        return balance;
    }
    
    private void saveBalance(int count) {
        editor.putInt("rewardedminutesbalance", count);
        editor.commit();
    }
    
    public int getBalance() {
        return this.loadBalance();
    }

    public int getRewardedMinutes() {
        return getBalance();
    }
    
}
