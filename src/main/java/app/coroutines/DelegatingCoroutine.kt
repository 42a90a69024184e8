/*
 * Runs a scoped coroutine that passes its final state on to the wrapped continuation. On
 * completion it resumes that continuation through its interceptor in cancellable mode; on resume
 * it resumes it directly. In both cases recoverResult first turns the raw state into a Result.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.recoverResult

/** Coroutine that hands its final state back to the wrapped continuation. */
internal open class DelegatingCoroutine<in T>(
    context: CoroutineContext,
    @JvmField val continuation: Continuation<T>
) : AbstractCoroutine<T>(context, true, true), CoroutineStackFrame {
    /**
     * Links debug stack traces to the caller when the wrapped continuation is itself a stack
     * frame, and is null otherwise.
     */
    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    final override fun getStackTraceElement(): StackTraceElement? = null

    final override val isScopedCoroutine: Boolean get() = true

    override fun afterCompletion(value: Any?) {
        val completion = continuation
        // Going through intercepted() lets the continuation's own dispatcher decide where the
        // resumed code runs.
        completion.intercepted().resumeCancellableWith(recoverResult(value, completion))
    }

    override fun afterResume(value: Any?) {
        continuation.resumeWith(recoverResult(value, continuation))
    }
}
