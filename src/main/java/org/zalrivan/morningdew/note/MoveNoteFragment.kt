/*
 * Shows a notebook picker for moving a note, listing notebooks from a NoteViewModel shared with
 * the host activity. The id given to newInstance travels in the arguments, is read back when the
 * view is built and is marked as selected in the adapter. Tapping a notebook hands it to a
 * caller-supplied listener, then closes the screen. On tablets it closes through the base dismiss,
 * while on phones it uses the back stack.
 */
package org.zalrivan.morningdew.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.note.adapter.MoveNoteAdapter
import org.zalrivan.morningdew.note.datasource.NoteViewModel

import ui.util.setOnClick

class MoveNoteFragment : FullScreenFragment() {
    /**
     * Scoped to the activity rather than the fragment, so the notebook list is shared with other
     * screens of the same activity.
     */
    private val noteViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(NoteViewModel::class.java)
    }
    private lateinit var notebookId: String
    private val adapter by lazy {
        MoveNoteAdapter()
    }

    private var notebookSelectedListener: ((Notebook) -> Unit)? = null

    companion object {
        fun newInstance(notebookId: String): MoveNoteFragment {
            return MoveNoteFragment().apply {
                this.arguments = Bundle().apply {
                    putString("notebookId", notebookId)
                }
            }
        }
    }

    /**
     * Phones put this screen on the back stack and tablets do not, which is why dismiss branches
     * on the same flag.
     */
    override fun useBackStack(): Boolean {
        return !App.getInstance().isTablet
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.move_notebook_layout, container, false)
    }

    override fun onDestroyView() {
        // Cleared with the view, so after a view is recreated no selection is reported until a
        // caller sets the listener again.
        notebookSelectedListener = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        if (!mIsPad) {
            requireView().findViewById<RelativeLayout>(R.id.main_content)
                .setBackgroundColor(getColor(R.color.colorNoteBackground, requireContext()))
        }

        // Read from the arguments written by newInstance, which keeps the id across fragment
        // recreation.
        notebookId = requireArguments().getString("notebookId") ?: ""
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setTitle(getString(R.string.menuMove))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClick {
            CreateBookFragment().showDialog(fragmentManager!!)
        }
        // The listener runs before dismiss because on phones dismiss pops the back stack.
        adapter.onItemClickListener = {
            notebookSelectedListener?.invoke(it)
            dismiss()
        }

        adapter.selectedBookId = notebookId
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        // Each emitted list replaces the adapter contents while the fragment's lifecycle is
        // active.
        noteViewModel.notebooks.observe(this) {
            adapter.submitList(it)
        }
    }

    override fun dismiss() {
        if (App.getInstance().isTablet) {
            super.dismiss()
        } else {
            // On phones the fragment lives in the back stack, so leave through the activity
            activity?.onBackPressed()
        }
    }

    fun getOnNotebookSelected(): ((Notebook) -> Unit)? {
        return notebookSelectedListener
    }

    fun setOnNotebookSelected(onNotebookSelected: ((Notebook) -> Unit)?) {
        this.notebookSelectedListener = onNotebookSelected
    }
}
