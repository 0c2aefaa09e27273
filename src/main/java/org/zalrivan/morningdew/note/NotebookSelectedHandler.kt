/*
 * Applies a notebook picked for the note: stores the notebook and its guid on the note, stamps the
 * update time, refreshes the notebook title and saves the note.
 */
package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.note.datasource.NoteRepository

internal class NotebookSelectedHandler(
    private val fragment: BaseEditNoteFragment
) : (Notebook) -> Unit {
    override fun invoke(it: Notebook) {
        // A deleted note is left untouched.
        if (fragment.isNoteDeleted) {
            return
        }

        fragment.notebook = it
        fragment.note.notebookId = it.guid

        fragment.note.updateTime = System.currentTimeMillis()
        fragment.invokeUpdateNotebookTitle()
        fragment.isContentChanged = true

        NoteRepository.getInstance()
            .saveNoteTitled(fragment.note)
    }
}
