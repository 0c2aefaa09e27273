/*
 * Binds notes into swipeable list rows. It highlights the search keyword in the title and summary,
 * and shows the creation or update time according to the stored sort preference. Tapping a row
 * opens the note: on tablets the detail opens beside the list and the row is marked, while on
 * phones an editor fragment replaces the screen after search focus is cleared on the list
 * fragment. The swipe delete button keeps a copy of the note in selectedNote, so the snackbar's
 * undo action can hand it back to the repository. The keyword can only change through
 * updateKeyword, which rebinds every row.
 */
package org.zalrivan.morningdew.note.adapter

import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.google.android.material.snackbar.Snackbar
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import notedetail.currentNoteGuid as getSelectedNoteGuid
import notedetail.showNoteDetail as openNoteDetail
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.NoteSortType
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.formatMessageTime
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.highlightMatches
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.note.EditNoteFragment
import org.zalrivan.morningdew.note.NoteListFragment
import org.zalrivan.morningdew.note.datasource.NoteRepository
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.setOnClick

/**
 * Both checks always return false, so DiffUtil treats every item of a newly submitted list as a
 * different item and rebinds each row.
 */
class NoteListAdapter(
        diffCallback: DiffUtil.ItemCallback<Note> =
            object : DiffUtil.ItemCallback<Note>() {
              override fun areItemsTheSame(oldItem: Note, newItem: Note): Boolean {
                return false
              }

              override fun areContentsTheSame(oldItem: Note, newItem: Note): Boolean {
                return false
              }
            }
) : BaseListAdapter<Note>(diffCallback) {
  override fun getLayoutId(): Int {
    return R.layout.item_note_list
  }

  // When null, the row looks up the notebook by the note's notebookId before opening the editor;
  // when set, it is passed straight to the detail or the editor.
  var notebook: Notebook? = null
  private var selectedNote: Note? = null
  var keyword: String = ""
    private set
  // Read on every bind, so a changed sort preference reaches the date column at the next rebind.
  private var mSort: String by PreferencesDelegateFactory.create(
      "note_sort", NoteSortType.defaultSort()
  )

  override fun onBind(holder: BaseViewHolder, item: Note) {
    // A null or empty title shows the no_title string, and that text is also what gets
    // highlighted.
    val name: String =
        if (item.title.isNullOrEmpty()) context.getString(R.string.no_title) else item.title
    holder.itemView.findViewById<TextView>(R.id.tv_title).text =
        if (keyword.isNotEmpty()) name.highlightMatches(keyword) else name

    holder.itemView.findViewById<TextView>(R.id.tv_summary).text =
        if (keyword.isNotEmpty()) item.summary?.highlightMatches(keyword) else item.summary

    holder.itemView.findViewById<TextView>(R.id.tv_data).text =
        (if (mSort == NoteSortType.createTimeSort()) item.createTime else item.updateTime).formatMessageTime()

    val smlItemRoot = holder.itemView.findViewById<SwipeMenuLayout>(R.id.sml_item_root)
    // Swiping is disabled while a keyword is set, so the delete button cannot be reached from
    // search results.
    smlItemRoot.setSwipeEnable(keyword.isEmpty())
    // Only tablets paint selection: the row whose guid matches the note shown in detail gets the
    // selected background and every other row the list background, which also resets recycled
    // rows.
    if (mIsPad) {
      if (context.getSelectedNoteGuid().equals(item.guid)) {
        holder.itemView.setBackgroundColor(getColor(R.color.bg_select_item, context))
      } else {
        holder.itemView.setBackgroundColor(getColor(R.color.bg_list, context))
      }
    }
    val flDelete = holder.itemView.findViewById<FrameLayout>(R.id.fl_delete)
    flDelete.setOnClick {
      GAEventSendUtil.logNoteDelete("笔记列表页")
      holder.itemView.findViewById<SwipeMenuLayout>(R.id.sml_item_root).smoothClose()
      // The position is read from the holder at click time, not captured at bind time, so the note
      // acted on is the one the row shows now.
      val oldNote = dataList[holder.relativePosition]
      // A field-by-field copy is kept before the list's own instance goes to saveNote, so undo
      // still has the note's values; each delete replaces this single copy.
      selectedNote =
          Note(
              oldNote.guid, oldNote.notebookId, oldNote.title, oldNote.summary, oldNote.content,
              oldNote.tagGuids, oldNote.createTime, oldNote.updateTime, oldNote.userId,
              oldNote.status, oldNote.contentUpdateTime, oldNote.contentStatus,
              oldNote.deleteStatus, oldNote.deleted
          )
      NoteRepository.getInstance().saveNote(dataList[holder.relativePosition])
      val snackbar =
          Snackbar.make(mRvList, context.getString(R.string.delete_single_notebook_tips), 0)
              .setActionTextColor(getColor(R.color.bg_snackbar_action, context))
      snackbar.setAction(context.getString(R.string.undo)) {
        NoteRepository.getInstance().saveNoteTitled(selectedNote!!)
      }.show()
    }
    val mcContent = holder.itemView.findViewById<ConstraintLayout>(R.id.main_content)
    mcContent.setOnClick {
      if (mIsPad) {
        // Tapping the note that is already shown does nothing.
        if (context.getSelectedNoteGuid().equals(item.guid)) {
          return@setOnClick
        }
        holder.itemView.setBackgroundColor(getColor(R.color.bg_select_item, context))
        if (notebook == null) {
          context.openNoteDetail(item, keyword = keyword)
        } else {
          context.openNoteDetail(item, notebook, keyword)
        }
        // Rebinding every row moves the background highlight off the previously selected row.
        notifyDataSetChanged()
      } else {
        // Search focus is cleared only when the fragment in the content container is a
        // NoteListFragment.
        if ((context as FragmentActivity).supportFragmentManager.findFragmentById(android.R.id.content)
            is NoteListFragment) {
          ((context as FragmentActivity).supportFragmentManager.findFragmentById(android.R.id.content) as
                  NoteListFragment)
              .clearSearchFocus()
        }
        if (notebook == null) {
          context.replaceFragmentIfActivity(
              EditNoteFragment.newInstance(
                  NotebookRepository.getInstance().getNotebookById(item.notebookId), item.guid,
                  keyword
              )
          )
        } else {
          context.replaceFragmentIfActivity(
              EditNoteFragment.newInstance(notebook!!, item.guid, keyword)
          )
        }
      }
    }
  }

  fun updateKeyword(keyword: String) {
    this.keyword = keyword
    notifyDataSetChanged()
  }

  // Evaluated once, on first use during a bind, and then kept for the adapter's lifetime.
  private val mIsPad by lazy { App.getInstance().isTablet() }
}
