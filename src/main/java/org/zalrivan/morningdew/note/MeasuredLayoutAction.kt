/*
 * Records the title height, title block height and content area height on the fragment from the
 * measured layout.
 */
package org.zalrivan.morningdew.note

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import org.zalrivan.morningdew.R
import ui.util.dpToPx

internal class MeasuredLayoutAction(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {
    override fun invoke() {
        if (fragment.view?.findViewById<EditText>(R.id.et_note_title) == null) {
            return
        }

        fragment.titleHeight = fragment.view?.findViewById<EditText>(R.id.et_note_title)?.measuredHeight ?: 0
        // Title block height adds 17 dp to the notebook row, e.g. 120 px + 51 px at density 3
        // gives 171 px.
        fragment.titleBlockHeight = fragment
            .view
            ?.findViewById<RelativeLayout>(R.id.ll_notebook)!!.measuredHeight + 17.dpToPx()

        val container = fragment.activity!!.findViewById<View>(android.R.id.content)
        fragment.contentAreaHeight = container.height - (fragment
            .view
            ?.findViewById<Toolbar>(R.id.toolbar)!!
            .height)
    }
}
