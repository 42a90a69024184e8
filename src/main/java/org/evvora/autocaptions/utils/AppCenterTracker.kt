/*
 * Logs each event and its properties to Logcat under a fixed tag; initialization does nothing.
 */
package org.evvora.autocaptions.utils

import android.content.Context
import android.util.Log

object AppCenterTracker {
    fun initialize(context: Context) { /* no-op */ }

    fun logEvent(event: String, properties: MutableMap<String, Any>) {
        Log.d("EventTrackerAppCenter", "Event: $event, Properties: $properties")
    }
}
