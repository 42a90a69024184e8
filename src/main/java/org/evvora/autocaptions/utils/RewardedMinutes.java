/*
 * Keeps a running minute balance in a private SharedPreferences file and writes every change
 * synchronously with commit; addMinutes reads the balance, adds to it and writes the sum back,
 * while getBalance returns the same stored value.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RewardedMinutes {

    private final SharedPreferences.Editor editor;

    SharedPreferences preferences;

    public RewardedMinutes(Context activity) {
        preferences = activity.getSharedPreferences("rewardedminutes", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    // reads the stored balance and writes it back
    private int readBalance() {
        // A missing key reads as 0, so a new store starts with an empty balance.
        int save = preferences.getInt("rewardedminutesbalance", 0);
        writeBalance(save);
        return save;
    }

    private void writeBalance(int newBalance) {
        editor.putInt("rewardedminutesbalance", newBalance);
        editor.commit();
    }

    /**
     * Returns the new total; a negative argument lowers it.
     */
    public int addMinutes(int newMinutes) {
        int prevBalance = readBalance();
        prevBalance += newMinutes;
        writeBalance(prevBalance);
        return prevBalance;
    }

    public int getBalance() {
        return readBalance();
    }
}
