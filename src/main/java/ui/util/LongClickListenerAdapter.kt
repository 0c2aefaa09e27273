/*
 * Adapts a lambda into View.OnLongClickListener, returning the lambda's Boolean result unchanged.
 */
package ui.util

import android.view.View

internal class LongClickListenerAdapter(val callback: (v: View) -> Boolean) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean = callback(v)
}
