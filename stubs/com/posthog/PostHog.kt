// Stand-in for PostHog (its service can't be reached here): identify and capture go to the log, nothing leaves the device.
package com.posthog

import android.util.Log

object PostHog {
    private var distinctId: String? = null

    fun identify(distinctId: String) {
        this.distinctId = distinctId
        Log.d("PostHog", "identify $distinctId")
    }

    fun capture(event: String, properties: Map<String, Any>? = null) {
        Log.d("PostHog", "capture $event $properties (user $distinctId)")
    }
}
