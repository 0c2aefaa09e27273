package org.zalrivan.morningdew.config

/**
 * The note list orders stored under the "note_sort" preference.
 */
object NoteSortType {
    const val updated = "updated"
    const val created = "created"
    const val pinyin = "pinyin"
}
