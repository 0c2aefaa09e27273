/*
 * Adapts a lambda into View.OnFocusChangeListener, forwarding the view and whether it gained
 * focus.
 */
package ui.util

import android.view.View

internal class FocusChangeListenerAdapter(val callback: (v: View, hasFocus: Boolean) -> Unit) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        callback(v, hasFocus)
    }
}
