/*
 * Runs callbacks on the main thread through a Handler on the main Looper.
 */
package org.zalrivan.morningdew.ext

import android.os.Handler
import android.os.Looper

/**
 * 主线程扩展函数
 * [runOnMainThreadDelayed] 延迟指定毫秒后执行 action
 * [runOnMainThread] 立即在主线程执行 action
 */
fun runOnMainThreadDelayed(delayMillis: Long, action: () -> Unit) =
    Handler(Looper.getMainLooper()).postDelayed({
        action.invoke()
    }, delayMillis)

/**
 * On the main thread the action runs at once, before returning; from any other thread it is
 * queued.
 */
fun runOnMainThread(action: () -> Unit) {
    if (isMainThread()) action.invoke()
    else Handler(Looper.getMainLooper())
        .post {
            action.invoke()
        }
}

private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
