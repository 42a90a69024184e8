/*
 * Stores the app's user settings in a private SharedPreferences file and, for the line-length
 * limits and the translate split method, falls back to Firebase Remote Config values when no local
 * value exists. Both backends sit behind lazy delegates, so neither the preferences file nor the
 * Remote Config instance is touched until a getter or setter first runs. Setters write with
 * apply(), which updates the in-memory preferences at once and persists them asynchronously.
 */
package org.evvora.autocaptions.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Central app configuration backed by lazily initialized SharedPreferences,
 * with Firebase Remote Config values as defaults.
 */
class AppConfig(private val context: Context) {

    companion object {
        private fun createRemoteConfig(): FirebaseRemoteConfig {
            val config = FirebaseRemoteConfig.getInstance()
            return config
        }
        /**
         * Takes the AppConfig rather than a Context so it can run inside the lazy initializer
         * below, reaching the Context through the private field.
         */
        private fun createPrefs(context: AppConfig): SharedPreferences {
            return context.context.getSharedPreferences(
                "AppConfigPrefs",
                Context.MODE_PRIVATE
            )
        }
    }

    // Lazily initialized preferences and remote config
    private val prefsHolder = lazy { createPrefs(this) }
    private val prefs: SharedPreferences by prefsHolder
    private val remoteConfigHolder = lazy { createRemoteConfig() }
    private val remoteConfig: FirebaseRemoteConfig by remoteConfigHolder

    // Processing/Export
    fun isHighQualityExport(): Boolean = prefs.getBoolean("highQualityExport", false)
    fun setHighQualityExport(enabled: Boolean) {
        prefs.edit().putBoolean("highQualityExport", enabled).apply()
    }
    /**
     * The Remote Config fallback is evaluated on every call, even when a stored value exists; a
     * zero or negative remote value, such as 0 for an unset key, becomes 32.
     */
    fun getMaxSymbolsInVerticalLine():Int = prefs.getInt("maxSymbolsInVerticalLine1",
        remoteConfig.getLong("maxSymbolsInVerticalLine1").toInt()
            .takeIf { it > 0 } ?: 32
    )
    fun setMaxSymbolsInVerticalLine(value: Int) {
        prefs.edit().putInt("maxSymbolsInVerticalLine1", value).apply()
    }
    fun getMaxSymbolsInHorizontalLine():Int = prefs.getInt("maxSymbolsInHorizontalLine1",
        remoteConfig.getLong("maxSymbolsInHorizontalLine1").toInt()
            .takeIf { it > 0 } ?: 44
    )
    fun setMaxSymbolsInHorizontalLine(value: Int) {
        prefs.edit().putInt("maxSymbolsInHorizontalLine1", value).apply()
    }
    /**
     * Unlike the symbol limits, there is no positivity check here, so a remote value of 0 is
     * returned as is.
     */
    fun getTranslateSplitMethod(): Long = prefs.getLong(
        "translateSplitMethod", remoteConfig.getLong("translateSplitMethod")
    )
    fun setTranslateSplitMethod(method: Long) {
        prefs.edit().putLong("translateSplitMethod", method).apply()
    }
    /**
     * Defaults to true when the user has never set it.
     */
    fun isNewEditor(): Boolean {
        return prefs.getBoolean("useNewEditor", true)
    }
    fun setUseNewEditor(value: Boolean) {
        prefs.edit().putBoolean("useNewEditor", value).apply()
    }
}
