package org.zalrivan.morningdew.storage

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/**
 * The value a LiveData first delivers to a new observer, once Room's background query has answered (at most 30 s):
 * call it on a LiveData that no observer holds yet, so that the query runs after the writes before it.
 */
internal fun <T> LiveData<T>.latest(): T? {
    var value: T? = null
    var delivered = false
    observeForever { value = it; delivered = true }
    val end = System.currentTimeMillis() + 30_000
    while (!delivered && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return value
}

/** Waits until the tasks queued on the app's disk executor so far have run (it runs one task at a time, in order). */
internal fun diskIdle() {
    val done = java.util.concurrent.CountDownLatch(1)
    org.zalrivan.morningdew.app.AppExecutors.getInstance().diskIO().execute { done.countDown() }
    done.await(30, java.util.concurrent.TimeUnit.SECONDS)
}

/** Room refuses clearAllTables on the main thread; the app's callers run it off it. */
internal fun offMain(block: () -> Unit) {
    var error: Throwable? = null
    Thread { try { block() } catch (e: Throwable) { error = e } }.apply { start(); join() }
    error?.let { throw it }
}
