package org.zalrivan.morningdew.note.view

import android.text.InputFilter
import android.text.Spanned

// Length filter that strips line breaks and notifies the listener when a line break is typed
class SingleLineLengthFilter(
    max: Int,
    private val listener: (() -> Unit)
) : InputFilter.LengthFilter(max) {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dfStart: Int,
        dfEnd: Int
    ): CharSequence? {
        // The listener fires only when the inserted text is exactly one line break, as from the
        // Enter key.
        if (source.toString() == "\n" || source.toString() == "\r\n") {
            listener?.invoke()
        }

        // The length limit is applied first, so line breaks count toward max before they are
        // removed.
        return super.filter(source, start, end, dest, dfStart, dfEnd)
            ?.toString()
            ?.replace("\n", "")
            ?.replace("\r", "")
    }
}
