package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.note.view.NoteNestedScrollView
import ui.util.dpToPx

internal class ScrollToContentBottom(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {
    override fun invoke() {
        if (fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view) != null) {
            // Target scrollY is the title block, title, toolbar and keyboard heights, minus the
            // visible content area, plus 3dp of slack. For example, 100+50+40+600-500 gives 290,
            // plus the 3dp.
            val contentAreaHeight = fragment.titleBlockHeight + fragment.titleHeight +
                    fragment.invokeToolbarHeightPx + fragment.invokeKeyboardHeight -
                    fragment.contentAreaHeight + 3.dpToPx()

            // Only scrolls down. A view already at or past the target stays where it is.
            if (fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)!!.scrollY < contentAreaHeight) {
                fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)!!.scrollByCode =
                    true
                fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)?.smoothScrollTo(0, contentAreaHeight)
            }
        }
    }
}
