/*
 * Finishes a note refresh: a sync refresh only makes sure the loading layout shows its content,
 * while any other refresh marks the note as loading and either reports a network error or
 * continues with loading the note.
 */
package org.zalrivan.morningdew.note

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.view.LoadingLayout
import ui.util.NetworkUtils

internal class RefreshNoteCallback(
    private val isSyncRefresh: Boolean,
    private val fragment: BaseEditNoteFragment
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        if (isSyncRefresh) {
            if (fragment
                    .view
                    ?.findViewById<LoadingLayout>(R.id.load_layout) != null &&
                !fragment
                    .view
                    ?.findViewById<LoadingLayout>(R.id.load_layout)!!.isShowingContent()
            ) {
                fragment.view?.findViewById<LoadingLayout>(R.id.load_layout)?.showContent()
            }
        } else {
            fragment.isLoadingNote = true
            // Only a note with null or empty content and no network shows the error; a note that
            // has content is loaded even offline.
            if (fragment.note.content.isNullOrEmpty() && !NetworkUtils.isNetworkAvailable(fragment.context!!)) {
                fragment
                    .view
                    ?.findViewById<LoadingLayout>(R.id.load_layout)!!
                    .showNetworkError()
            } else {
                fragment.onNoteLoaded()
            }
        }
    }
}
