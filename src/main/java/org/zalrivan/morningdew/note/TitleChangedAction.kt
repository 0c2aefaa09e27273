/*
 * Refreshes the stored title height after a title change and updates the scroll position when the
 * trimmed title differs from the note's title or the keyboard is shown.
 */
package org.zalrivan.morningdew.note

import android.widget.EditText
import org.zalrivan.morningdew.R

internal class TitleChangedAction(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {

    override fun invoke() {
        if (fragment.view?.findViewById<EditText>(R.id.et_note_title) != null) {
            fragment.titleHeight = fragment.view?.findViewById<EditText>(R.id.et_note_title)?.measuredHeight ?: 0

            if (fragment.note.title != fragment.view?.findViewById<EditText>(R.id.et_note_title)?.text?.trim().toString()
                || fragment.isKeyboardVisible
            ) {
                fragment.invokeUpdateScrollPosition()
            }
        }
    }
}
