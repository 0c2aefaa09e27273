/*
 * Displays one note for editing, with a title field and a web-view content editor that read from
 * and write to NoteRepository. newInstance stores the notebook, note id, keyword and back-button
 * flag as arguments. initView, createInitialNote and setupToolbar read those arguments back, and
 * the listener in setupEditor sets isContentReady and pushes the note's HTML into the editor once
 * the page loads. A host can call showNote to switch to another note in place; it saves pending
 * edits and then shows either the placeholder or the new note with its keyword highlighted. Drafts
 * are saved from clearEditorFocus2, onPause and onEditorReady through saveNoteDraft, which writes
 * only while the loading layout is fully hidden.
 */
package org.zalrivan.morningdew.note

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import kotlinx.android.synthetic.main.fragment_edit_note.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import org.zalrivan.morningdew.ext.tintDrawableWithColor
import org.zalrivan.morningdew.ext.toEditable
import org.zalrivan.morningdew.note.datasource.NoteRepository
import org.zalrivan.morningdew.note.view.clearHighlight
import org.zalrivan.morningdew.note.view.highlightKeyword
import org.zalrivan.morningdew.note.view.text
import org.zalrivan.morningdew.note.view.toEditorHtml
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.isNetworkConnected

class EditNoteFragment : BaseEditNoteFragment() {

    companion object {
        /**
         * The argument keys here must match the ones read back in createInitialNote, initView and
         * setupToolbar. When left out, notebook becomes an empty Notebook, keyword becomes an
         * empty string and showBack becomes true.
         */
        fun newInstance(
            notebook: Notebook? = Notebook(),
            noteId: String,
            keyword: String? = "",
            showBack: Boolean = true
        ) =
            EditNoteFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("notebook", notebook)
                    putString("noteId", noteId)
                    putString("keyword", keyword)
                    putBoolean("showBack", showBack)
                }
            }
    }

    override fun createInitialNote(): Note {
        // A missing id is looked up as an empty string, and a repository miss yields a blank Note
        // rather than null.
        return NoteRepository.getInstance().getNote(arguments?.getString("noteId") ?: "") ?: Note()
    }

    override fun setupEditor() {
        super.setupEditor()
        // This runs once the editor's initial page load finishes. A failed load shows the error
        // state, and nothing happens when load_layout is no longer available.
        wv_note_content.setOnInitialLoadListener {loaded ->
            if (load_layout != null) {
                if (loaded) {
                    isContentReady = true
                    // Content is pushed only when the editor's HTML differs from the note, so a
                    // matching page is not reloaded.
                    if (isContentReady && wv_note_content.html?.equals(note.content) != true) {
                        onContentRefreshed()
                    }
                    // An empty body with no network cannot be fetched, so the no-wifi state
                    // replaces the content. Otherwise onNoteLoaded reveals the content after 400
                    // ms.
                    if (note.content.isNullOrEmpty() && !context!!.isNetworkConnected()) {
                        if (!context!!.isNetworkConnected()) {
                            load_layout.showNoWifiState()
                        }
                    } else {
                        runOnMainThreadDelayed(400) {
                            onNoteLoaded()
                        }
                    }
                    wv_note_content.visible()
                } else {
                    load_layout.showErrorState()
                }
            }
        }
    }

    /**
     * Focus is dropped first, then a live note with edits is saved and its dirty flag cleared,
     * unless the no-note placeholder is showing.
     */
    fun clearEditorFocus2() {
        wv_note_content?.clearFocus()
        et_note_title?.clearFocus()
        if (!isNoteDeleted && isContentChanged) {
            if (tv_no_note.visibility != View.VISIBLE) {
                saveNoteDraft()
                isContentChanged = false
            }
        }
    }

    /**
     * Returns early when the views do not exist yet. clearEditorFocus2 must run before `note` is
     * reassigned below; otherwise the previous note's edits would be saved into the new note.
     */
    fun showNote(notebook: Notebook?, noteId: String?, keyword: String?, show: Boolean = true) {
        if (tv_no_note == null) {
            return
        }
        clearEditorFocus2()
        isNoteDeleted = false
        activity?.hideKeyboard()
        refreshDisposable?.dispose()
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // With show=false the view scrolls to the top and shows the placeholder. ignoreScroll
        // marks the jump as programmatic, and the screen event is sent only when the placeholder
        // was hidden before.
        if (!show) {
            if (scroll_view.scrollY != 0) {
                scroll_view.ignoreScroll = true
                scroll_view.scrollY = 0
            }
            if (tv_no_note.visibility != View.VISIBLE) {
                GAEventSendUtil.enterScreen(EditNoteFragment::class.java, false)
                tv_no_note.visible()
            }
            return
        }
        GAEventSendUtil.enterScreen(EditNoteFragment::class.java, false)
        // With no id or no notebook the fragment falls back to a blank note and notebook, and the
        // full-screen layout is forced visible with the exit icon.
        if (noteId.isNullOrEmpty() || notebook == null) {
            if (tv_no_note.visibility != View.VISIBLE) {
                tv_no_note.visible()
            }
            note = Note()
            this.notebook = Notebook()
            val layoutFullScreenNote = activity!!.findViewById<View>(R.id.layout_full_screen_edit)
            if (layoutFullScreenNote.visibility != View.VISIBLE) {
                toolbar.navigationIcon = tintDrawableWithColor(
                    getDrawableOrThrow(R.drawable.ic_full_screen_exit, context),
                    getColor(R.color.text_normal, context)
                )
                layoutFullScreenNote.visible()
                updateLayoutPadding()
            }
        } else {
            // The placeholder is hidden and the layout re-measured before the new notebook and
            // note are bound.
            if (tv_no_note.visibility == View.VISIBLE) {
                tv_no_note.hide(gone = true)
                scheduleMeasure()
            }
            this.notebook = notebook
            note = NoteRepository.getInstance().getNote(noteId) ?: Note()
            if (note == null) {
                note = Note()
            }
            // The old keyword's highlight is removed before the keyword is replaced.
            // isIgnoreFocusScroll is set only when there is a keyword, which onContentRefreshed
            // needs in order to re-apply the highlight.
            if (!this.keyword.isNullOrEmpty()) {
                wv_note_content.clearHighlight(this.keyword)
            }
            this.keyword = keyword ?: ""
            isIgnoreFocusScroll = !this.keyword.isNullOrEmpty()
            if (note.content.isNullOrEmpty() && !context!!.isNetworkConnected()) {
                load_layout.showNoWifiState()
            } else {
                onNoteLoaded()
            }
            // The title and content are bound through loadInitialNote, then the loading flag is
            // cleared and the note is reloaded.
            wv_note_content.clearFocus()
            et_note_title.clearFocus()
            loadInitialNote()
            isLoadingNote = false
            reloadNote()
        }
    }

    /**
     * A null or empty keyword keeps the current highlight. For example, going from "apple" to
     * "pear" clears "apple" and highlights "pear". If the placeholder is showing, the note is also
     * loaded.
     */
    fun highlightKeyword(keyword: String?) {
        if (!keyword.isNullOrEmpty()) {
            if (!this.keyword.isNullOrEmpty()) {
                isIgnoreFocusScroll = false
                wv_note_content?.clearHighlight(this.keyword)
            }
            this.keyword = keyword
            isIgnoreFocusScroll = true
            if (!this.keyword.isNullOrEmpty()) {
                wv_note_content?.highlightKeyword(this.keyword)
            }
        }
        if (tv_no_note.visibility == View.VISIBLE) {
            refreshDisposable?.dispose()
            tv_no_note.hide(gone = true)
            loadInitialNote()
            isLoadingNote = false
            reloadNote()
        }
    }

    override fun onPause() {
        super.onPause()
        // The draft is saved only while real content is showing, that is, with no loading, error
        // or no-wifi state visible.
        if (!isNoteDeleted && isContentChanged && load_layout.isAllHidden()) {
            saveNoteDraft()
        }
    }

    override fun onEditorReady() {
        // This acts only on pads, and only for a live note with edits whose content is showing.
        if (!isPad || isNoteDeleted || !isContentChanged || !load_layout.isAllHidden()) {
            return
        }
        saveNoteDraft()
    }

    override fun saveNoteDraft() {
        if (load_layout.isAllHidden() && wv_note_content != null) {
            // The trimmed title is used as is; a blank title such as "   " becomes the
            // note_no_title string.
            val title = et_note_title?.text?.trim().run {
                if (!isNullOrEmpty()) {
                    toString()
                } else {
                    getString(R.string.note_no_title)
                }
            }
            note.title = title
            // A status of 0 is changed to 2 before saving, and any other status is kept.
            if (note.status == 0) {
                note.status = 2
            }
            // When not loading and the editor text is empty, the note is updated without a
            // summary. Otherwise the summary is computed first and the titled save is used.
            if (!isLoadingNote) {
                if (wv_note_content.text.isNullOrEmpty()) {
                    NoteRepository.getInstance().updateNote(note)
                } else {
                    saveEditorSummary()
                    NoteRepository.getInstance().saveNoteTitled(note)
                }
            } else {
                saveEditorSummary()
                NoteRepository.getInstance().saveNoteTitled(note)
            }
            isContentChanged = false
        }
    }

    override fun initData() {
        super.initData()
        // Status 1 only marks the note as loading; any other status triggers a reload.
        if (note.status == 1) {
            isLoadingNote = true
        } else {
            reloadNote()
        }
    }

    /**
     * A null title is replaced with "" so toEditable has text. The content is converted to editor
     * HTML, and it is pushed right away only if the editor has already loaded; otherwise the load
     * listener pushes it.
     */
    override fun loadInitialNote() {
        if (note == null) {
            note = Note()
        }
        if (note.title == null) {
            note.title = ""
        }
        et_note_title.text = note.title.toEditable()
        note.content = wv_note_content.toEditorHtml(note.content)
        if (isContentReady) {
            onContentRefreshed()
        }
        super.loadInitialNote()
    }

    override fun onContentRefreshed() {
        wv_note_content.html = note.content
        // The highlight is re-applied after each content push, because replacing the HTML removes
        // it.
        if (!keyword.isNullOrEmpty() && isIgnoreFocusScroll) {
            wv_note_content.highlightKeyword(keyword)
        }
    }

    override fun onNoteLoaded() {
        // This acts only while some loading state is visible, and re-measures the layout after the
        // content is revealed.
        if (load_layout != null && !load_layout.isAllHidden()) {
            load_layout?.showContent()
            scheduleMeasure()
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        val isTablet = App.getInstance().isTablet()
        // On tablets with showBack not false, the navigation button toggles the full-screen
        // layout, and the icon shows the action the next tap will take. Everywhere else it is a
        // back arrow that calls onBackPressed.
        if (isTablet && (arguments?.getBoolean("showBack", true) != false)) {
            toolbar.navigationIcon = tintDrawableWithColor(
                getDrawableOrThrow(R.drawable.ic_full_screen_exit, context),
                getColor(R.color.text_normal, context)
            )
            toolbar.setNavigationOnClickListener {
                val layoutFullScreenNote = activity!!.findViewById<View>(R.id.layout_full_screen_edit)
                if (layoutFullScreenNote.visibility == View.VISIBLE) {
                    toolbar.navigationIcon = tintDrawableWithColor(
                        getDrawableOrThrow(R.drawable.ic_full_screen, context),
                        getColor(R.color.text_normal, context)
                    )
                    layoutFullScreenNote.hide(gone = true)
                    updateLayoutPadding()
                } else {
                    toolbar.navigationIcon = tintDrawableWithColor(
                        getDrawableOrThrow(R.drawable.ic_full_screen_exit, context),
                        getColor(R.color.text_normal, context)
                    )
                    layoutFullScreenNote.visible()
                    updateLayoutPadding()
                }
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back)
            toolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    override fun initView() {
        // The placeholder is shown when the note id is missing or the notebook's guid is empty.
        notebook = arguments?.getParcelable("notebook") ?: Notebook()
        if (arguments?.getString("noteId").isNullOrEmpty()) {
            tv_no_note.visible()
        } else if (!notebook.guid.isNullOrEmpty()) {
            //No thing to do
        } else {
            tv_no_note.visible()
        }
        super.initView()
        // Retry acts only when connected; an offline tap leaves the current state as it is.
        load_layout.setRetryClickListener {
            if (context!!.isNetworkConnected()) {
                load_layout.showLoadingState()
                reloadNote()
            }
        }
    }
}
