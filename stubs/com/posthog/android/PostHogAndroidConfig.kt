// Stand-in for PostHog Android (its service can't be reached here): the settings handed to PostHogAndroid.setup.
package com.posthog.android

class PostHogAndroidConfig(val apiKey: String, val host: String) {
    var flushAt: Int = 20
    var sessionReplay: Boolean = false
}
