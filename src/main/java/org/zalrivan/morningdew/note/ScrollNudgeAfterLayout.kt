/*
 * Scrolls the note scroll view up by one pixel, setting its scrollByCode flag first; nothing
 * happens if the view is not present.
 */
package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.note.view.NoteNestedScrollView

internal class ScrollNudgeAfterLayout(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {
    override fun invoke() {
        if (fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view) != null) {
            fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)!!.scrollByCode = true
            fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)
                       ?.scrollBy(0, -1)
        }
    }
}
