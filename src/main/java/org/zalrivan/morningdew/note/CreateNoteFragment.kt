/*
 * Creates a new note in a given notebook and edits it with the editor that BaseEditNoteFragment
 * provides. The note is built and stored before any editing, with a fresh unique guid and all
 * three timestamps set to the same moment. When the RichEditor reports its first load, success
 * reveals the content, focuses the editor and opens the keyboard, while failure shows an error
 * state. Drafts are saved on resume, and on pads also when the editor is ready, but only if the
 * note isn't deleted and the load layout shows nothing. On pads, closing copies the note into the
 * detail pane when that pane shows the same guid.
 */
package org.zalrivan.morningdew.note

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.visible
import jp.wasabeef.richeditor.RichEditor
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.generateUniqueToken
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.showViewKeyboard
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import org.zalrivan.morningdew.ext.setClearFocusOnTouch
import org.zalrivan.morningdew.ext.setHorizontalPadding
import org.zalrivan.morningdew.ext.toEditable
import org.zalrivan.morningdew.note.datasource.NoteRepository
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.note.view.toEditorHtml
import ui.util.dpToPx
import ui.util.setOnClick

class CreateNoteFragment : BaseEditNoteFragment() {
    companion object {
        /**
         * The notebook goes into the arguments under the key "notebook", so it comes back when the
         * fragment is recreated.
         */
        fun newInstance(notebook: Notebook): CreateNoteFragment {
            val args = Bundle().apply {
                putParcelable("notebook", notebook)
            }
            val f = CreateNoteFragment()
            f.arguments = args
            return f
        }
    }

    override fun onEditorReady() {
        if (isPad) {
            // Saves only when the load layout reports isAllHidden, so no draft is written while
            // the loading or error state is still showing.
            if (isNoteDeleted.not() && view?.findViewById<LoadingLayout>(R.id.load_layout)?.isAllHidden() == true) {
                saveNoteDraft()
            }
        }
    }

    override fun onDestroyView() {
        if (isPad) {
            if (!isNoteDeleted) {
                val detailFragment = activity?.supportFragmentManager?.findFragmentById(R.id.layout_detail)
                if (detailFragment is BaseEditNoteFragment) {
                    // Syncs only when the detail pane holds this same note, so its title and
                    // editor match the edits made here.
                    if (note.guid == detailFragment.note.guid) {
                        detailFragment.note = note
                        detailFragment.view?.findViewById<EditText>(R.id.et_note_title)?.text = detailFragment.note.title.toEditable()
                        // Converts this editor's content to HTML. If this fragment has no view any
                        // more, the safe-call chain gives null.
                        detailFragment.note.content = view?.findViewById<RichEditor>(R.id.wv_note_content)
                            ?.toEditorHtml(note.content)
                        detailFragment.view?.findViewById<RichEditor>(R.id.wv_note_content)?.html = detailFragment.note.content
                    }
                }
            }
        }
        super.onDestroyView()
    }

    private fun onInitialLoad(success: Boolean) {
        view?.let { v ->
            if (v.findViewById<LoadingLayout>(R.id.load_layout) != null) {
                if (success) {
                    // Content, focus and keyboard wait 500 ms, while the editor is made visible
                    // and measuring is scheduled right away.
                    runOnMainThreadDelayed(500) {
                        view?.findViewById<LoadingLayout>(R.id.load_layout)?.showContent()
                        view?.findViewById<RichEditor>(R.id.wv_note_content)?.focusEditor()
                        showViewKeyboard(view?.findViewById<RichEditor>(R.id.wv_note_content))
                    }
                    v.findViewById<RichEditor>(R.id.wv_note_content)?.let {
                        it.visible()
                    }
                    scheduleMeasure()
                } else {
                    v.findViewById<LoadingLayout>(R.id.load_layout).showErrorState()
                }
            }
        }
    }

    /**
     * The timestamps share one reading, so the create time, update time and content update time
     * are equal for a new note.
     */
    override fun createInitialNote(): Note {
        val time = System.currentTimeMillis()
        val note = Note(
            guid = generateUniqueToken(),
            notebookId = notebook.guid,
            createTime = time,
            updateTime = time,
            contentUpdateTime = time
        )
        // Stores the note at once, so the later draft saves have a record with this guid.
        NoteRepository.getInstance().saveNoteTitled(note)
        return note
    }

    override fun setupEditor() {
        super.setupEditor()
        view?.findViewById<RichEditor>(R.id.wv_note_content)?.setOnInitialLoadListener { success ->
            onInitialLoad(success)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isNoteDeleted && view?.findViewById<LoadingLayout>(R.id.load_layout)?.isAllHidden() == true) {
            saveNoteDraft()
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()

        view?.let { v ->
            v.findViewById<Toolbar>(R.id.toolbar).apply {
                // Clears the toolbar's relative content insets so the added button isn't pushed in
                // from the edges.
                setContentInsetsRelative(0, 0)

                val btnConfirm = TextView(this@CreateNoteFragment.context)
                // The button is added before its layoutParams are read, because addView gives it
                // the toolbar's default params. Assigning them back applies the new width and
                // height.
                addView(btnConfirm)

                btnConfirm.apply {
                    text = getString(R.string.confirm)
                    layoutParams = layoutParams.also {
                        it.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.height = 48f.dpToPx()
                    }
                    setTextColor(getColor(R.color.fg_title_bar_button_text, this@CreateNoteFragment.context))
                    gravity = Gravity.CENTER
                    setHorizontalPadding(16f.dpToPx())
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    setOnClick {
                        // Confirm simply goes back, so any saving is left to the fragment's normal
                        // lifecycle.
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        view?.let { v ->
            v.findViewById<EditText>(R.id.et_note_title).setClearFocusOnTouch(v.findViewById(R.id.fl_content))
        }
    }
}
