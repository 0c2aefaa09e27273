/*
 * Carries downloaded notebooks, notes and tags, each list nullable, with a separate nullable page
 * number for each kind.
 */
package org.zalrivan.morningdew.api.model

import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag

data class NoteDownloadModel(
    val notebooks: List<Notebook>?,
    val notes: List<Note>?,
    val tags: List<Tag>?,
    val notebookPage: Int?,
    val notePage: Int?,
    val tagPage: Int?
)
