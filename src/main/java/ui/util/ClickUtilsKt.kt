package ui.util

import android.content.Context
import android.view.View

/**
 * Sets [f] as the click listener of [view].
 */
fun setOnClick(view: View, f: (view: View) -> Unit) {
    view.setOnClick(f)
}

/**
 * Context.inflate(layoutResId) with the context as an argument.
 */
fun inflate2(context: Context, layoutResId: Int): View = context.inflate(layoutResId)
