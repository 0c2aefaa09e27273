package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.note.view.NoteNestedScrollView

/**
 * Flags the scroll view as scrolled by code and scrolls it up by one pixel.
 */
internal class ScrollNudge(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {
    override fun invoke() {
        // Does nothing when the fragment has no view or no scroll view is found.
        if (fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view) != null) {
            fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)?.let {
                // The flag is set before scrolling so the scroll that follows counts as one made
                // by code.
                it.scrollByCode = true
            }
            fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)
                       ?.scrollBy(0, -1)
        }
    }
}
