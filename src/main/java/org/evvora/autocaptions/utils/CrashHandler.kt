/*
 * Installs a process-wide uncaught-exception handler that picks out IllegalStateExceptions by
 * looking for a stop frame of the platform media classes in their stack traces. The throwing
 * thread still ends, but only the previous handler is skipped.
 */
package org.evvora.autocaptions.utils

abstract class CrashHandler {
    companion object {
        // Failures of MediaMuxer/MediaCodec stop() are reported instead of crashing;
        // everything else goes to the handler that was installed before.
        fun install() {
            // Read once when install runs, so a handler set later is not chained, and a second
            // install chains to the first wrapper.
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                if (throwable is IllegalStateException && throwable.stackTrace.any {
                        it.className == "android.media.MediaMuxer" && it.methodName == "stop"
                    }
                ) {
                    PosthogTracker.trackError(
                        "M4M", "Exception", throwable.message ?: "Unknown MediaMuxer error"
                    )
                } else if (throwable is IllegalStateException && throwable.stackTrace.any {
                        it.className == "android.media.MediaCodec" && it.methodName == "stop"
                    }
                ) {
                    PosthogTracker.trackError(
                        "M4M", "Exception", throwable.message ?: "Unknown MediaCodec error"
                    )
                } else {
                    // If no handler existed before install, exceptions that fail both checks reach
                    // no handler.
                    previousHandler
                        ?.uncaughtException(thread, throwable)
                }
            }
        }
    }
}
