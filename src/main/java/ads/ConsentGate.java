/*
 * Reads the skip_for_automation flag from the private admob_consent_gate preferences file, and
 * reports false when the key was never written.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class ConsentGate {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("admob_consent_gate", 0);
    }

    public static boolean isAutomationSkipped(Context context) {
        return getPrefs(context).getBoolean("skip_for_automation", false);
    }
}
