/*
 * Gives subclasses a coroutine scope backed by MainScope, so coroutines run on the main
 * dispatcher, and cancels it when an observed lifecycle reaches ON_DESTROY.
 */
package org.zalrivan.morningdew.api.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseRequestProvider<T, K> : LifecycleObserver, CoroutineScope {


    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelCoroutine() {
        // Cancels the whole scope with its children, and coroutines launched on it afterwards are
        // cancelled at once.
        cancel()
    }


}
