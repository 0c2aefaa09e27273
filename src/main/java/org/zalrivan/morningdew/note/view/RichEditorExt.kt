package org.zalrivan.morningdew.note.view

import jp.wasabeef.richeditor.RichEditor
import org.jsoup.Jsoup

/**
 * The editor's content as plain text, read from its HTML.
 */
val RichEditor.text: String?
    get() = html?.let { Jsoup.parse(it).text() }

/**
 * Content as the editor takes it: plain-text line breaks become <br>, null becomes "".
 */
fun RichEditor.toEditorHtml(content: String?): String {
    return content?.replace("\n", "<br>") ?: ""
}

/**
 * Marks every match of the keyword in the editor.
 */
fun RichEditor.highlightKeyword(keyword: String?) {
    if (!keyword.isNullOrEmpty()) {
        findAllAsync(keyword)
    }
}

/**
 * Removes the marks left by highlightKeyword.
 */
fun RichEditor.clearHighlight(keyword: String?) {
    clearMatches()
}
