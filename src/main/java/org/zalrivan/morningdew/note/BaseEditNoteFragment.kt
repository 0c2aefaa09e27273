/*
 * Base fragment for the note editors. onCreate reads the notebook and search keyword from the
 * arguments and asks the subclass for the starting note through createInitialNote. initView wires
 * the title watcher, the editor listener and a keyboard-height listener, and initData calls
 * loadInitialNote. Edits set isContentChanged; saveNoteDraft persists and clears it, and onPause
 * (in CreateNoteFragment only) uses it to decide whether to save. reloadNote either shows the
 * local content or fetches it on an io thread and applies it on the main thread. Layout and scroll
 * work is posted to the view's queue and carried out by helper classes that receive this fragment.
 */
package org.zalrivan.morningdew.note

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.richeditor.RichEditor
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.decryptAes
import org.zalrivan.morningdew.keyboard.KeyboardHeightHelper
import org.zalrivan.morningdew.note.datasource.NoteRepository
import org.zalrivan.morningdew.note.view.NoteNestedScrollView
import org.zalrivan.morningdew.note.view.text
import org.zalrivan.morningdew.util.GAEventSendUtil

/**
 * Base of the note editors (CreateNoteFragment, EditNoteFragment): holds the note and its
 * notebook, the title field, the rich editor and the toolbar actions (move, tag, delete), and
 * keeps the scroll position in step with the keyboard.
 */
abstract class BaseEditNoteFragment : BaseFragment() {

    /**
     * Replaced in onCreate by the result of createInitialNote.
     */
    var note: Note = Note()

    var notebook: Notebook = Notebook()

    var keyword: String? = ""

    /**
     * Set only by deleteNote; it blocks move, tag, delete and the onPause draft save from then on.
     */
    var isNoteDeleted = false

    /**
     * True once the note's content is loaded (local or from the server).
     */
    var isLoadingNote = false

    var isContentReady = false

    /**
     * Set by the title watcher and the editor listener when the text differs from the note;
     * cleared by saveNoteDraft and deleteNote.
     */
    var isContentChanged = false

    var isIgnoreFocusScroll = false

    var isKeyboardVisible = false

    var firstLoad = true

    var titleHeight = 0

    var titleBlockHeight = 0

    var contentAreaHeight = 0

    /**
     * Last keyboard height reported by KeyboardHeightHelper; 0 while the keyboard is hidden.
     */
    var invokeKeyboardHeight = 0

    /**
     * 0 when there is no view or no toolbar, for example after onDestroyView.
     */
    val invokeToolbarHeightPx: Int
        get() = view?.findViewById<Toolbar>(R.id.toolbar)?.height ?: 0

    /**
     * The pending server content request. It is disposed before a new reload, on delete and in
     * onDestroyView, so a late reply cannot touch a dead view.
     */
    var refreshDisposable: Disposable? = null

    var dialog: Dialog? = null

    override val layoutId: Int
        get() = R.layout.fragment_edit_note

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty Notebook and an empty keyword.
        notebook = arguments?.getParcelable("notebook") ?: Notebook()
        keyword = arguments?.getString("keyword") ?: ""
        isIgnoreFocusScroll = !keyword.isNullOrEmpty()
        // Runs last, so a subclass's createInitialNote can already read notebook and keyword.
        note = createInitialNote()
    }

    abstract fun createInitialNote(): Note

    /**
     * Runs when the editor's page becomes visible again (for example the note tab on a pad).
     */
    open fun onEditorReady() {
    }

    /**
     * Takes the trimmed title from the field and moves status 0 to 2; statuses 1 and 2 stay as
     * they are. It then copies the editor through saveEditorSummary, saves, and clears
     * isContentChanged.
     */
    open fun saveNoteDraft() {
        view?.findViewById<EditText>(R.id.et_note_title)?.let { note.title = it.text.trim().toString() }
        if (note.status == 0) {
            note.status = 2
        }
        saveEditorSummary()
        NoteRepository.getInstance().saveNoteTitled(note)
        isContentChanged = false
    }

    /**
     * Replaces whatever the editor shows with note.content.
     */
    open fun onContentRefreshed() {
        view?.findViewById<RichEditor>(R.id.wv_note_content)?.html = note.content
    }

    open fun onNoteLoaded() {
    }

    /**
     * The base form only fills in the notebook title; subclasses extend it to show the note.
     */
    open fun loadInitialNote() {
        invokeUpdateNotebookTitle()
    }

    override fun initData() {
        if (firstLoad) {
            firstLoad = false
        }
        loadInitialNote()
    }

    override fun initView() {
        val titleView = requireView().findViewById<EditText>(R.id.et_note_title)
        titleView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Both sides are trimmed, so adding spaces at the ends does not mark the note
                // changed. The flag is never cleared here.
                if (note.title != s?.trim().toString()) {
                    isContentChanged = true
                }
                // Posted so TitleChangedAction runs after the field has finished handling this
                // change.
                titleView.post { TitleChangedAction(this@BaseEditNoteFragment)() }
            }
        })
        // Tapping the notebook row does the same as the Move menu item.
        requireView().findViewById<View>(R.id.ll_notebook)?.setOnClickListener {
            openMoveNote()
        }
        setupEditor()
        // A keyboard that opens scrolls the focused field into view; a hidden keyboard only
        // records height 0.
        KeyboardHeightHelper(requireActivity(), viewLifecycleOwner) { height, _ ->
            isKeyboardVisible = height > 0
            invokeKeyboardHeight = height
            if (isKeyboardVisible) {
                invokeUpdateScrollPosition()
            }
        }.also { helper ->
            requireView().post { helper.showAtAnchor() }
        }
        updateLayoutPadding()
    }

    open fun setupEditor() {
        view?.findViewById<RichEditor>(R.id.wv_note_content)?.setOnTextChangeListener { text ->
            if (text != note.content) {
                isContentChanged = true
            }
        }
    }

    override fun setupToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            // The Move item reuses R.id.ll_notebook as its id, so the menu and the notebook row
            // both lead to openMoveNote.
            menu.add(0, R.id.ll_notebook, 0, R.string.menuMove)
            menu.add(0, R.id.tag, 1, R.string.title_note_choose_tag)
            menu.add(0, R.id.delete, 2, R.string.delete)
            setOnMenuItemClickListener { item -> onToolbarItemClick(item) }
        }
    }

    /**
     * Returns true for the three items added in setupToolbar, so the click counts as handled; any
     * other id gives false.
     */
    private fun onToolbarItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ll_notebook -> openMoveNote()
            R.id.tag -> openTags()
            R.id.delete -> confirmDelete()
            else -> return false
        }
        return true
    }

    private fun openMoveNote() {
        if (isNoteDeleted) {
            return
        }
        view?.let { HideKeyboardOnPost(it) }
        val fragment = MoveNoteFragment.newInstance(note.notebookId)
        // The chosen notebook comes back through NotebookSelectedHandler, which holds this
        // fragment.
        fragment.setOnNotebookSelected(NotebookSelectedHandler(this))
        fragment.showDialog(requireActivity().supportFragmentManager)
    }

    private fun openTags() {
        if (isNoteDeleted) {
            return
        }
        view?.let { HideKeyboardOnPost(it) }
        // A note without tags passes an empty GUID string.
        val fragment = TagFragment.newInstance(note.tagGuids ?: "")
        fragment.ensureCallback = TagsChangedHandler(this)
        fragment.showDialog(requireActivity().supportFragmentManager)
    }

    private fun confirmDelete() {
        if (isNoteDeleted || note.guid.isEmpty()) {
            return
        }
        // Kept in dialog so onDestroyView can dismiss it.
        dialog = ThemeAlertDialogBuild(requireContext())
            .title(R.string.delete)
            .content(R.string.delete_single_notebook_tips)
            .positiveText(R.string.common_confirm)
            .negativeText(R.string.cancel)
            .onPositive { _, _ -> deleteNote() }
            .show()
    }

    /**
     * Order matters: isNoteDeleted and the cleared isContentChanged stop onPause from saving a
     * draft while back is pressed, and the pending reload is cancelled before the note is saved.
     */
    private fun deleteNote() {
        isNoteDeleted = true
        isContentChanged = false
        refreshDisposable?.dispose()
        NoteRepository.getInstance().saveNote(note)
        GAEventSendUtil.logNoteDelete("笔记详情页")
        activity?.onBackPressed()
    }

    /**
     * Plain text of the editor as the note's summary and its HTML as the content. Changed content
     * is stamped and flagged for upload.
     */
    fun saveEditorSummary() {
        // Without a view there is nothing to read, and the note is left as it was.
        val editor = view?.findViewById<RichEditor>(R.id.wv_note_content) ?: return
        val html = editor.html
        // Only a real HTML change stamps contentUpdateTime and sets contentStatus 1. summary and
        // updateTime are refreshed on every call.
        if (html != note.content) {
            note.content = html
            note.contentUpdateTime = System.currentTimeMillis()
            note.contentStatus = 1
        }
        // For example, 250 characters of trimmed plain text give a 100-character summary; null
        // text gives a null summary.
        note.summary = editor.text?.trim()?.take(SUMMARY_LENGTH)
        note.updateTime = System.currentTimeMillis()
    }

    /**
     * Content that the server holds newer than the local copy (contentStatus 0) is downloaded;
     * otherwise the local content is shown as it is.
     */
    fun reloadNote() {
        refreshDisposable?.dispose()
        // No request is made for a note with an empty guid, with status 1, or with contentStatus
        // other than 0. RefreshNoteCallback then gets true and the current contentStatus.
        if (note.guid.isEmpty() || note.status == 1 || note.contentStatus != 0) {
            RefreshNoteCallback(true, this)(note.contentStatus)
            return
        }
        // The guid and the local contentUpdateTime go with the request. It runs on an io thread
        // and the result is handled on the main thread.
        refreshDisposable = AppClient.apiService.getNoteContent(note.guid, note.contentUpdateTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                model.result?.let {
                    // the content is stored on the server as the sync uploads it: AES-encrypted
                    note.content = it.content.decryptAes()
                    note.contentUpdateTime = it.contentUpdateTime
                    // With contentStatus 2, a later reloadNote takes the local branch instead of
                    // fetching again.
                    note.contentStatus = 2
                    NoteRepository.getInstance().updateContent(note)
                    // Runs loadInitialNote again, so an override can show the downloaded content.
                    loadInitialNote()
                }
                // Reports the response status whether or not a result came back.
                RefreshNoteCallback(false, this)(model.status)
            }, {
                // A failed request reports false with status 0.
                RefreshNoteCallback(false, this)(0)
            })
    }

    fun invokeMeasureLayout() {
        MeasuredLayoutAction(this)()
    }

    fun scheduleMeasure() {
        // Posted so the measurement sees the layout after pending changes are applied.
        view?.post { invokeMeasureLayout() }
    }

    /**
     * Keeps the focused field above the keyboard: the title nudges the scroll view, the content
     * scrolls to its bottom.
     */
    fun invokeUpdateScrollPosition() {
        // Does nothing without a view. With neither field focused, ScrollNudgeAfterLayout runs.
        val root = view ?: return
        if (activity?.currentFocus === root.findViewById<EditText>(R.id.et_note_title)) {
            root.post { ScrollNudge(this)() }
        } else if (activity?.currentFocus === root.findViewById<RichEditor>(R.id.wv_note_content)) {
            root.post { ScrollToContentBottom(this)() }
        } else {
            root.post { ScrollNudgeAfterLayout(this)() }
        }
    }

    fun invokeUpdateNotebookTitle() {
        // An empty notebook title shows the default notebook name.
        view?.findViewById<TextView>(R.id.tv_notebook_title)?.text =
            if (notebook.title.isEmpty()) getString(R.string.note_default_notebook) else notebook.title
    }

    fun updateLayoutPadding() {
        view?.findViewById<View>(R.id.fl_content)?.let {
            // Only the top padding changes, to the NoteMarginTopProvider value; the other sides
            // keep theirs.
            it.setPadding(it.paddingLeft, NoteMarginTopProvider(), it.paddingRight, it.paddingBottom)
        }
        scheduleMeasure()
    }

    /**
     * The editing tool bar: the editor's own, or on a pad the one NoteFragment adds beside it.
     */
    fun getNoteAllToolView(): View {
        // Looks in the fragment's view first, then in the activity's. requireActivity throws if
        // the fragment is not attached.
        return view?.findViewById(R.id.ll_note_all_tool) ?: requireActivity().findViewById(R.id.ll_note_all_tool)
    }

    /**
     * Leaving the editor stores what was typed (EditNoteFragment keeps its own check).
     */
    override fun onPause() {
        super.onPause()
        // deleteNote clears isContentChanged, so a deleted note is not saved here either.
        if (this is CreateNoteFragment && !isNoteDeleted && isContentChanged) {
            saveNoteDraft()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posted so ConfigurationChangedAction runs after the view has handled the new
        // configuration.
        view?.post { ConfigurationChangedAction(this)() }
    }

    override fun onDestroyView() {
        // The request is disposed first so its callback cannot reach the destroyed view; the
        // delete dialog is closed so it does not outlive the view.
        refreshDisposable?.dispose()
        dialog?.dismiss()
        super.onDestroyView()
    }

    companion object {
        /**
         * The most characters kept in note.summary.
         */
        private const val SUMMARY_LENGTH = 100
    }
}
