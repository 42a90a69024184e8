package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

/**
 * The trial ends only when both more than 4 whole days have passed since first launch and more
 * than 6 launches are recorded.
 */
public abstract class TestPeriodManager {
    /**
     * Returns an encrypted SharedPreferences instance.
     */
    private static SharedPreferences getPeriodPrefs(Context context)
            throws GeneralSecurityException, IOException {
        // File name and key arguments must stay identical to those in recordLaunch and
        // isTestPeriodActive, or the methods stop seeing the same values.
        return EncryptedSharedPreferences.create(
                "test_period_manager",                              // Pref file name
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),          // Name of master key
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,            // Key encryption scheme
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM  // Value encryption scheme
        );
    }

    public static boolean hasRecordedFirstSeen(Context context) {
        try {
            SharedPreferences prefs = getPeriodPrefs(context);
            return prefs.contains("first_seen_time");
        } catch (Exception e) {
            // If the store cannot be opened, first launch counts as already recorded.
            return true;
        }
    }
    /**
     * Initialize the test period tracking.
     */
    public static void initTestPeriod(Context context) {
        // Simply record a launch, which sets first_seen_time if not set yet.
        recordLaunch(context);
    }

    public static void markTrialExpired(Context context) {
        try {
            SharedPreferences prefs = getPeriodPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            long nowMs = System.currentTimeMillis();
            // Push first_seen_time back by 100 days
            long hundredDaysInMs = TimeUnit.DAYS.toMillis(100);
            // Example: 100 days back and count 100 make isTestPeriodActive true at once, since 100
            // > 4 days and 100 > 6 launches.
            long newFirstSeen = nowMs - hundredDaysInMs;  // 100 days ago

            // Ensure this count also surpasses maxLaunchCount
            long counter = 100;

            editor.putLong("launch_count", counter);
            editor.putLong("first_seen_time", newFirstSeen);
            // commit writes synchronously, so a check made right after sees the new values.
            editor.commit();
        } catch (Exception e) {
            // ignore if cannot set
        }
    }


    /**
     * Increments a launch counter and sets the first-seen time if not already set.
     */
    public static void recordLaunch(Context context) {
        try {
            SharedPreferences prefs =
                EncryptedSharedPreferences.create(
                    "test_period_manager",                              // Pref file name
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),          // Name of master key
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,            // Key encryption scheme
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM  // Value encryption scheme
            );
            SharedPreferences.Editor editor = prefs.edit();

            long now = System.currentTimeMillis();
            // Missing keys read as 0, so the first launch stores a count of 1 and the current
            // time.
            long currentCount = prefs.getLong("launch_count", 0);
            long storedFirstSeenTime = prefs.getLong("first_seen_time", 0);

            // Increment the launch count
            editor.putLong("launch_count", currentCount + 1);

            // If first_seen_time has never been set (== 0), record it now
            if (storedFirstSeenTime == 0) {
                editor.putLong("first_seen_time", now);
            }

            editor.commit();
        } catch (Exception e) {
            // If anything goes wrong (e.g. error creating MasterKey),
            // we simply do nothing here.
        }
    }

    /**
     * Returns true if the app should be considered "expired" or
     * otherwise restricted.
     */
    public static boolean isTestPeriodActive(Context context) {
        try {
            SharedPreferences prefs =
                EncryptedSharedPreferences.create(
                    "test_period_manager",                              // Pref file name
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),          // Name of master key
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,            // Key encryption scheme
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM  // Value encryption scheme
            );

            long storedFirstSeenTime = prefs.getLong("first_seen_time", 0);
            long now = System.currentTimeMillis();

            long maxLaunchCount = 6;     // 6 launches

            // If >4 days have passed AND >6 launches occurred => expired
            long diffMillis = now - storedFirstSeenTime;
            long diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);

            long launchCount = prefs.getLong("launch_count", 0);

            return (diffDays > 4 && launchCount > maxLaunchCount);
        } catch (Exception e) {
            // If any error occurs (e.g. can't read prefs), return true => expired
            return true;
        }
    }
}
