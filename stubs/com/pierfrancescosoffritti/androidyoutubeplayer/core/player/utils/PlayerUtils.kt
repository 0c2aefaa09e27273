// Stand-in for helpers of the app's android-youtube-player fork (not served).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View

/** The activity this context belongs to, unwrapping context wrappers; null when there is none. */
fun Context.getActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun isKindleFire(): Boolean? = Build.MANUFACTURER.equals("Amazon", ignoreCase = true) &&
    (Build.MODEL.startsWith("KF") || Build.MODEL == "Kindle Fire")

/** Pads the content on both sides by the same amount. */
fun View.setContentPadding(padding: Int) {
    setPadding(padding, paddingTop, padding, paddingBottom)
}

/**
 * Whether the player reports the end of this video once, so no second ENDED report is awaited. The stand-in
 * player reports every end once.
 */
fun String.endsWithoutRetry(): Boolean = isNotEmpty()
