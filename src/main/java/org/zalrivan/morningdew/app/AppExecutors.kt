/*
 * Provides one process-wide pair of executors: a single background thread, so disk tasks run one
 * at a time in the order they are submitted, and a main-thread executor that posts each task to
 * the main looper's queue.
 */
package org.zalrivan.morningdew.app

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * One executor for disk work in the background and one that runs on the main thread.
 */
class AppExecutors private constructor(
    private val diskIO: Executor,
    private val mainThread: Executor
) {
    fun diskIO(): Executor = diskIO

    fun mainThread(): Executor = mainThread

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {
        /**
         * Created on the first getInstance call, through lazy's default synchronized
         * initialisation.
         */
        private val appExecutors by lazy { AppExecutors(Executors.newSingleThreadExecutor(), MainThreadExecutor()) }

        @JvmStatic
        fun getInstance(): AppExecutors = appExecutors
    }
}
