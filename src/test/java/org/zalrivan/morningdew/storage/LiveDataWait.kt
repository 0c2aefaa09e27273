package org.zalrivan.morningdew.storage

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf

/** The latest value a LiveData delivers to an observer, once Room's background query has answered. */
internal fun <T> LiveData<T>.latest(): T? {
    var value: T? = null
    observeForever { value = it }
    repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return value
}

/** Room refuses clearAllTables on the main thread; the app's callers run it off it. */
internal fun offMain(block: () -> Unit) {
    var error: Throwable? = null
    Thread { try { block() } catch (e: Throwable) { error = e } }.apply { start(); join() }
    error?.let { throw it }
}
