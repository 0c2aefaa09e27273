package org.zalrivan.morningdew.config

/**
 * The note list orders stored under the "note_sort" preference: the note columns the note queries sort by.
 */
object NoteSortType {
    const val updated = "update_time"
    const val created = "create_time"
    const val pinyin = "pinyin"

    // The other names the same values are read under.
    const val updatedDate = updated
    const val createdDate = created

    fun defaultSort(): String = updated

    fun createTimeSort(): String = created
}
