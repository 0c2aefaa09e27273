/*
 * Creates a new note color adapter on each call, with no shared instance.
 */
package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.note.adapter.NoteColorAdapter

internal object NoteColorAdapterFactory : () -> NoteColorAdapter {
    override fun invoke(): NoteColorAdapter = NoteColorAdapter()
}
