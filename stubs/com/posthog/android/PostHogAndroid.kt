// Stand-in for PostHog Android (its service can't be reached here): setup only notes the host in the log.
package com.posthog.android

import android.content.Context
import android.util.Log

object PostHogAndroid {
    fun setup(context: Context, config: PostHogAndroidConfig) {
        Log.d("PostHog", "setup ${config.host}")
    }
}
