/*
 * Supplies the note's top margin, 8 dp converted to pixels.
 */
package org.zalrivan.morningdew.note

import ui.util.dpToPx

internal object NoteMarginTopProvider : () -> Int {
    override fun invoke(): Int = 8.dpToPx()
}
