/*
 * Switches an activity between immersive fullscreen and normal display by setting system UI flags
 * on its decor view. The extra views given at construction are hidden or shown along with it.
 * enterFullscreen and exitFullscreen do not depend on each other and can be called in either
 * order.
 */
package org.zalrivan.morningdew.util

import android.app.Activity
import android.view.View

class ImmersiveModeHelper(private val context: Activity, vararg view: View?) {

    private var views = arrayOf<View>()

    init {
        view.forEach {
            // Every view passed in must be non-null, because the !! throws on a null one.
            this.views += it!!
        }
    }

    private fun applyImmersiveFlags(view: View) {
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        view.systemUiVisibility = flags
    }

    private fun clearImmersiveFlags(view: View) {
        // Only LAYOUT_STABLE remains, so the status and navigation bars show again.
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun enterFullscreen() {
        val decorView = context.window.decorView
        applyImmersiveFlags(decorView)
        views.forEach {
            it.visibility = View.GONE
            it.invalidate()
        }
    }

    fun exitFullscreen() {
        val decorView = context.window.decorView
        clearImmersiveFlags(decorView)
        views.forEach {
            it.visibility = View.VISIBLE
            it.invalidate()
        }
    }
}
