package ui.util

import android.view.View

/**
 * Sets [f] as the click listener of [view].
 */
fun setOnClick(view: View, f: (view: View) -> Unit) {
    view.setOnClick(f)
}
