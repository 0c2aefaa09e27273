/*
 * Holds a note's content text together with its update time.
 */
package org.zalrivan.morningdew.api.model

data class NoteContentModel(
    val contentUpdateTime: Long,
    val content: String,
)
