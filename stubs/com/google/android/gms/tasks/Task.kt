// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): the stand-ins
// of Firebase and Google sign-in answer with tasks that are already finished, so listeners run at once.
package com.google.android.gms.tasks

import android.app.Activity

class Task<TResult> private constructor(private val value: TResult?, private val error: Exception?) {
    /**
     * Every task here is finished when made, while real tasks can still be pending.
     */
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = error == null
    val isCanceled: Boolean get() = false
    val exception: Exception? get() = error
    val result: TResult?
        get() {
            if (error != null) throw RuntimeExecutionException(error)
            return value
        }

    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult? {
        if (error != null) {
            if (exceptionType.isInstance(error)) throw exceptionType.cast(error)!!
            throw RuntimeExecutionException(error)
        }
        return value
    }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        // Runs the listener at once on the calling thread, before this returns, while real tasks
        // call it later on the main thread.
        listener.onComplete(this)
        return this
    }

    /**
     * The activity is ignored, while the real overload removes the listener when that activity
     * stops.
     */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>) = addOnCompleteListener(listener)

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (error == null) listener.onSuccess(value as TResult)
        return this
    }

    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TResult>) = addOnSuccessListener(listener)

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        if (error != null) listener.onFailure(error)
        return this
    }

    fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = addOnFailureListener(listener)

    companion object {
        @JvmStatic
        fun <T> forResult(value: T): Task<T> = Task(value, null)

        @JvmStatic
        fun <T> forException(error: Exception): Task<T> = Task(null, error)
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
