/*
 * Bundles nullable lists of notebooks, notes and tags with a nullable syncUSN value.
 */
package org.zalrivan.morningdew.api.model

import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag

data class NoteSyncStateModel(
    val notebooks: List<Notebook>?,
    val notes: List<Note>?,
    val tags: List<Tag>?,
    val syncUSN: Int?
)
