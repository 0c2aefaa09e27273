/*
 * Reacts to a configuration change in the note editor by recomputing the heights stored on the
 * fragment, then restoring scroll and focus. If a stored height is still zero, it requests a full
 * layout measure instead. With the keyboard shown it follows the focused view; otherwise it nudges
 * the scroll view up by one pixel.
 */
package org.zalrivan.morningdew.note

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import jp.wasabeef.richeditor.RichEditor
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.note.view.NoteNestedScrollView

internal class ConfigurationChangedAction(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {
    override fun invoke() {
        // Nothing runs until the title field is in the view and an activity is attached.
        if (fragment.view?.findViewById<EditText>(R.id.et_note_title) == null
            || fragment.activity == null
        ) {
            return
        }

        val container = fragment.activity!!.findViewById<View>(android.R.id.content)
        // Visible content height is the activity content container minus the toolbar, e.g. 1800 -
        // 150 = 1650 px.
        fragment.contentAreaHeight = container.height - (fragment
            .view
            ?.findViewById<Toolbar>(R.id.toolbar)!!
            .height)

        // A zero height means measuring has not happened yet, so a full measure is requested;
        // otherwise only the title height is refreshed.
        if (fragment.titleHeight == 0 ||
            fragment.titleBlockHeight == 0 ||
            fragment.contentAreaHeight == 0
        ) { fragment.invokeMeasureLayout() } else {
            fragment.titleHeight = fragment.view?.findViewById<EditText>(R.id.et_note_title)!!.measuredHeight
        }

        if (fragment.isKeyboardVisible && fragment.activity != null &&
            fragment.view?.findViewById<EditText>(R.id.et_note_title) != null
        ) {
            // Title focus updates the scroll position; content focus nudges the scroll view, then
            // hands focus back to the rich editor.
            if (fragment.activity!!.currentFocus === fragment.view?.findViewById<EditText>(R.id.et_note_title)) {
                fragment.invokeUpdateScrollPosition()
            } else if (fragment.activity!!.currentFocus === fragment.view?.findViewById<RichEditor>(R.id.wv_note_content)) {
                if (fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view) != null) {
                    fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)?.let {
                        it.scrollByCode = true
                    }
                    fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)
                               ?.scrollBy(0, -1)
                }
                fragment.view?.findViewById<RichEditor>(R.id.wv_note_content)!!.focusEditor()
            }
        } else if (fragment.activity != null) {
            if (fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view) != null) {
                fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)?.let {
                    it.scrollByCode = true
                }
                fragment.view?.findViewById<NoteNestedScrollView>(R.id.scroll_view)
                           ?.scrollBy(0, -1)
            }
        }
    }
}
