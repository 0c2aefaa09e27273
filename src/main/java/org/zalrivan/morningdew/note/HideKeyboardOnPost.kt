/*
 * Hides the soft keyboard for a view, deferred to that view's message queue with post.
 */
package org.zalrivan.morningdew.note

import android.view.View
import ui.util.hideKeyboard

internal object HideKeyboardOnPost : (View) -> Unit {
    private fun postHideKeyboard(v: View) {
        v.hideKeyboard()
    }

    override fun invoke(it: View) {
        it.post {
            postHideKeyboard(it)
        }
    }
}
