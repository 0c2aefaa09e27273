package org.zalrivan.morningdew.note

import android.view.View
import org.zalrivan.morningdew.ext.hideViewKeyboard

internal object HideKeyboardOnPost : (View) -> Unit {
    private fun postHideKeyboard(v: View) {
        hideViewKeyboard(v)
    }

    override fun invoke(it: View) {
        // Posted to run later on the UI thread, after the current event finishes.
        it.post {
            postHideKeyboard(it)
        }
    }
}
