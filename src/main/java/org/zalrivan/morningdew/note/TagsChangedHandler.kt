/*
 * Stores the picked tag string on the note, stamps the update time, marks the content changed and
 * logs a tag-pick event; no save happens here.
 */
package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.util.GAEventSendUtil

internal class TagsChangedHandler(
    private val fragment: BaseEditNoteFragment
) : (String) -> Unit {
    override fun invoke(tags: String) {
        fragment.note.tagGuids = tags

        fragment.note.updateTime = System.currentTimeMillis()
        fragment.isContentChanged = true

        GAEventSendUtil.logNotePickTag()
    }
}
