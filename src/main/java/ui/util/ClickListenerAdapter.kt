/*
 * Adapts a lambda into a View.OnClickListener, forwarding every click to it.
 */
package ui.util

import android.view.View

internal class ClickListenerAdapter(val callback: (v: View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        callback(v)
    }
}
