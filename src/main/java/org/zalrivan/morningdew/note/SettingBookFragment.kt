/*
 * Lets the user edit or delete an existing notebook, reusing the create-notebook screen it
 * extends. newInstance puts the notebook in the arguments, and initView reads it back, so the
 * fragment must be built through newInstance before its view is set up. initView fills the name
 * field and color picker from the notebook. saveBook persists changes through NotebookRepository.
 * The callback receives the saved notebook, or null after a delete.
 */
package org.zalrivan.morningdew.note

import android.os.Bundle
import com.blankj.utilcode.util.visible
import kotlinx.android.synthetic.main.fragment_create_book.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.toEditable
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.dpToPx
import ui.util.setOnClick

class SettingBookFragment : CreateBookFragment() {

    companion object {

        fun newInstance(notebook: Notebook): SettingBookFragment {
            return SettingBookFragment().apply {
                val bundle = Bundle().apply {
                    putParcelable("notebook", notebook)
                }
                arguments = bundle
            }
        }
    }

    private lateinit var mNotebook: Notebook

    /**
     * Receives the updated notebook after a successful save, or null after a delete; nothing is
     * sent when the dialog closes without changes.
     */
    var callback: ((notebook: Notebook?) -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun getToolbarIconRes(): Int {
        return R.drawable.ic_check_black_24dp
    }

    override fun getTitleRes(): Int {
        return R.string.edit_notebook
    }

    override fun initOnClick() {
        tv_complete.setOnClick {
            saveBook()
        }
    }

    override fun initView() {
        super.initView()

        // The non-null assertion requires arguments to be set, as newInstance does; a missing
        // notebook entry falls back to a new Notebook.
        mNotebook = arguments!!.getParcelable<Notebook>("notebook") ?: Notebook()

        // Seeding the picker with the stored color lets saveBook tell whether the color changed.
        mAdapter.selectedColor = mNotebook.color

        et_book_name.setText(mNotebook.title.toEditable())

        // Only non-default notebooks get a visible delete button and a delete handler.
        if (!mNotebook.isDefault) {
            btn_delete.visible()
            btn_delete.setOnClick {
                // Ask for confirmation before deleting the notebook
                ThemeAlertDialogBuild(context!!, this)
                        .content(getString(R.string.delete_notebook_tips))
                        .positiveText(R.string.delete)
                        .onPositive { _, _ ->
                            NotebookRepository.getInstance().removeNotebookAsync(mNotebook)
                            GAEventSendUtil.logNoteBookDelete()
                            dismiss()
                            callback?.invoke(null)
                        }
                        .negativeText(R.string.cancel)
                        .show()
            }
        }
        if (App.getInstance().isTablet()) {
            // For example, if the shorter screen side is 1000 px and 48 dp is 96 px, the width is
            // 600 - 96 = 504 px.
            val width = (context?.getScreenMinSize()!! * 0.6 - dpToPx(48f)).toInt()
            btn_delete.layoutParams = btn_delete.layoutParams.apply {
                this.width = width
            }
        }
    }

    private fun saveBook() {
        val editable = et_book_name.text!!
        // A blank name closes the screen without saving, so a title is never changed to blank.
        if (editable.trim().isEmpty()) {
            dismiss()
            return
        }

        // If nothing changed, the screen closes without a save or a callback.
        if (mNotebook.title == editable.trim().toString() && mNotebook.color == mAdapter.selectedColor) {
            dismiss()
            return
        }

        mNotebook.title = editable.trim().toString()
        mNotebook.color = mAdapter.selectedColor
        mNotebook.updateTime = System.currentTimeMillis()


        val model = NotebookRepository.getInstance()
        val success = model.saveNotebook(mNotebook)
        if (success) {
            // The color's position is logged counting from 1, so the first color logs 1.
            GAEventSendUtil.logNoteBookColor(mAdapter.colors.indexOf(mAdapter.selectedColor) + 1)
            callback?.invoke(mNotebook)
            dismiss()
        } else {
            ThemeAlertDialogBuild(context!!, this)
                    .content(R.string.edit_notebook_failed)
                    .positiveText(R.string.ok)
                    .onPositive { d, _ ->
                        d.dismiss()
                    }
                    .show()
        }

    }
}
