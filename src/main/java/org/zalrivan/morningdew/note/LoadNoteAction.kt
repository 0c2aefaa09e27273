/*
 * Forwards the load action straight to the fragment's note-loaded handler.
 */
package org.zalrivan.morningdew.note

internal class LoadNoteAction(
    private val fragment: BaseEditNoteFragment
) : () -> Unit {
    override fun invoke() {
        fragment.onNoteLoaded()
    }
}
