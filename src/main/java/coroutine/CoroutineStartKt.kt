/*
 * Starts coroutines through their dispatcher with cancellable resumption. Each helper builds or
 * takes an unintercepted continuation, wraps it with the context's interceptor and resumes it with
 * Unit. If creating or dispatching throws, the exception goes to the completion or caller
 * continuation instead of reaching the code that started it.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.resumeCancellableWith

internal fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // The optional onCancellation handler is passed to resumeCancellableWith along with the
        // Unit result.
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}

/**
 * Unlike the two starters, this takes an already created continuation and reports failures to a
 * separate caller continuation.
 */
internal fun dispatchCoroutine(continuation: Continuation<Unit>, caller: Continuation<*>) {
    try {
        continuation.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        caller.resumeWithException(e)
    }
}
