/*
 * Keeps a minutes balance as one integer in encrypted shared preferences. The constructor opens
 * the store and its editor once; if that fails, both stay null and isEnabled returns false, so
 * callers can show showCorruptedKeyDialog instead of touching the balance. Every public balance
 * method reads through getBalance and writes through saveBalance, which commits each change
 * synchronously.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import org.evvora.autocaptions.R;

public class MinutesManager {
    private SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private final Context context;

    public MinutesManager(Context context) {
        this.context = context;
        SharedPreferences.Editor tempEditor = null;
        try {
            // The master key lives in the Android keystore; preference names are encrypted with
            // AES256-SIV and values with AES256-GCM.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            preferences = EncryptedSharedPreferences.create(
                    "myminutes",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            tempEditor = preferences.edit();
        } catch (Exception e) {
            // The failure is only reported as an analytics event and is not rethrown, so
            // construction still succeeds.
            CaptionUtils.logAnalyticsEvent("MinutesManager", "getOrCreate", e.toString());
        }

        // Assigned once after the try so the final field is set whether or not the store opened;
        // on failure it holds null.
        editor = tempEditor;
    }

    /**
     * False when the encrypted store could not be opened; every balance call would then fail.
     */
    public boolean isEnabled() {
        return preferences != null;
    }

    public void showCorruptedKeyDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(R.string.corrupted_key_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private int getBalance() {
        // A store that has never been written yields 3, and writing it back at once makes that
        // starting balance persistent.
        int balance = preferences.getInt("myminutesbalance", 3);
        saveBalance(balance);
        return balance;
    }

    private void saveBalance(int balance) {
        editor.putInt("myminutesbalance", balance);
        editor.commit();
    }

    public int addMinutes(int mins) {
        int balance = getBalance();
        balance += mins;
        saveBalance(balance);
        return balance;
    }

    public int getMinutes() {
        int balance = getBalance();
        return balance;
    }

    public String getMinutesLabel() {
        int balance = getBalance();
        return String.valueOf(balance) + " " + context.getString(R.string.minutes);
    }

    public void resetBalance() {
        // Reset stores 1, not the starting value of 3.
        saveBalance(1);
    }

    public int consumeMinutes(int mins) {
        int balance = getBalance();
        // Clamped at zero: a balance of 2 minus 5 minutes stores 0, not -3.
        balance = Math.max(balance - mins, 0);
        saveBalance(balance);
        return balance;
    }
}
