/*
 * Defers analytics until the remote config fetch has completed. While initialized is false,
 * tracked events are copied into a queue. The completion listener then sets up PostHog, marks the
 * tracker initialized and replays the queue through track. After that, track adds a version
 * property and sends each event to PostHog, or to the other tracker when enabled is false.
 * trackError, logEvent and logError each wrap a single key-value pair in a map and go through the
 * same track path.
 */
package org.evvora.autocaptions.utils

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.posthog.PostHog
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig

/**
 * Tracks analytics events, queueing them until the tracker is initialized.
 */

object PosthogTracker {
    /**
     * Null until the config attempt completes. track only reads it after initialization, and it
     * treats null as PostHog.
     */
    private var enabled: Boolean? = null
    /**
     * Changes to true once, in onRemoteConfigFetched, and is never reset, so events are queued
     * only before that point.
     */
    private var initialized = false
    private data class QueuedEvent(val event: String, val properties: Map<String, Any>)
    /**
     * Holds events tracked before initialization. Each is stored as a copy, so later changes to
     * the caller's map don't alter it.
     */
    private val pendingEvents: MutableList<QueuedEvent> = mutableListOf()

    /* Fetches remote config; the tracker is initialized once the attempt completes (failure OK) */
    fun fetchRemoteConfig(context: Context) {
        val config = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(1800L)
            .build()
        config.setConfigSettingsAsync(settings)
        /**
         * Runs even when the fetch fails, so the tracker is always initialized once the attempt
         * completes.
         */
        config.fetchAndActivate()
            .addOnCompleteListener { onRemoteConfigFetched(config, context, it) }
    }

    /**
     * Task completion listeners added without an executor run on the main thread, so setup and the
     * replay of queued events happen there.
     */
    private fun onRemoteConfigFetched(
        config: FirebaseRemoteConfig,
        context: Context,
        task: Task<*>
    ) {
        if (task.isSuccessful) {
            config.getBoolean("usePosthog")
        }
        // PostHog is used regardless of the remote flag
        enabled = true
        if (enabled == true) {
            initPosthog(context)
        } else {
            AppCenterTracker.initialize(context)
        }
        // Set before flushing, so replayed track calls send their events instead of queueing them
        // again.
        initialized = true
        flushPending()
    }

    private fun flushPending() {
        // Copies the queue and clears it first, so track calls made during the replay never modify
        // the list being iterated.
        val queued = pendingEvents.toList()
        pendingEvents.clear()
        queued.forEach { track(it.event, it.properties) }
    }

    private fun initPosthog(context: Context) {
        val config = PostHogAndroidConfig(
            apiKey = "YOUR_POSTHOG_API_KEY",
            host = "https://eu.i.posthog.com"
        )
        // Session replay is turned on in addition to event capture.
        config.sessionReplay = true
        // PostHog sends each event as soon as it is captured, without batching.
        config.flushAt = 1

        // Passes the application context so the SDK does not keep a reference to an Activity that
        // was passed in.
        PostHogAndroid.setup(context.applicationContext, config)

        // initialized is still false here, so a failure reported by trackError is queued and then
        // sent by flushPending.
        try {
            val customerInfo = RevenueCatProvider.getInstance(context)
            // Links later events to the app user ID from the customer info provider.
            PostHog.identify(customerInfo.appUserID)
        } catch (e: Exception) {
            trackError(
                "getRC_error", "Exception", e.message.toString()
            )
        }
    }

    /* Track an event with a single key/value property */
    @JvmStatic
    fun trackError(event: String, key: String, value: String) {
        // A mutable map is built here, but track copies it before queueing or sending.
        track(
            event,
            mutableMapOf(
                key to value
            )
        )
    }

    @JvmStatic
    fun logEvent(event: String, key: String, value: String) = trackError(event, key, value)

    @JvmStatic
    fun logError(event: String, key: String, value: String) = trackError(event, key, value)

    @JvmStatic
    fun trackEvent(event: String, properties: Map<String, Any>) = track(event, properties)

    /* Track event */
    @JvmStatic
    fun track(event: String, properties: Map<String, Any>) {
        // Analytics failures are swallowed so they never throw into callers.
        try {
            if (!initialized) {
                pendingEvents.add(QueuedEvent(event, properties.toMap()))
                return
            }
            // Works on a copy, so the caller's map is unchanged. The added key overwrites any
            // "version" the caller passed.
            val props = properties.toMutableMap()
            // The version is sent as the string "205", not as a number.
            props["version"] = 205.toString()
            if (enabled ?: true) {
                // capture receives the copied map with the version added, never the caller's map.
                PostHog.capture(event = event, properties = props)
            } else {
                AppCenterTracker.logEvent(event, props)
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
