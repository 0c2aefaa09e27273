/*
 * Shows notebooks as rows with a title, a note count and a tinted icon, and lets rows be dragged
 * into a new order through the ItemTouchAdapter callbacks. A drag begins with onItemSelected
 * recording the start position. onItemMove then moves the item inside the backing list, and
 * onItemCleared writes new order numbers only if the item ended somewhere else. Tapping a row
 * opens that notebook's note list when a user is logged in and otherwise calls onNotLoggedIn; a
 * long press calls onItemClick.
 */
package org.zalrivan.morningdew.note.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.util.itemtouchhelper.ItemTouchAdapter
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.ext.tintDrawableWithColor
import org.zalrivan.morningdew.ext.toArgbHex
import org.zalrivan.morningdew.note.NoteListFragment
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.hideKeyboard
import ui.util.setOnClick
import ui.util.setOnLongClick

class NotebookAdapter : BaseAdapter<Notebook, BaseViewHolder>(), ItemTouchAdapter {

  override fun getItemLayoutIds(): IntArray = intArrayOf(R.layout.item_note_book)

  override fun onItemCleared(position: Int) {
    if (lastPosition != position) {
      updateOrderNumbers()
      GAEventSendUtil.logNoteBookSort()
    }
  }

  override fun onItemSelected(position: Int) {
    lastPosition = position
  }

  override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
    // Position 0 is the header when one exists, so nothing may be dropped above it.
    if (getHasHeaderView() && toPosition == 0) {
      return false
    }
    // Adapter positions count the header and data indexes do not, so with a header both are
    // shifted down by one; for example, moving from 3 to 1 takes data item 2 and inserts it at
    // index 0.
    if (toPosition < itemCount) {
      (getData() as MutableList<Notebook>).add(
          if (getHasHeaderView()) toPosition - 1 else toPosition,
          (getData() as MutableList<Notebook>).removeAt(if (getHasHeaderView()) fromPosition - 1 else fromPosition)
      )
      notifyItemMoved(fromPosition, toPosition)
      return true
    }
    return false
  }

  override fun convertItem(helper: BaseViewHolder, item: Notebook, position: Int) = onBind(helper, item, position)

  fun onBind(holder: BaseViewHolder, item: Notebook, position: Int) {
    // The count follows the title in parentheses, for example "Work (12)".
    holder.itemView
        .findViewById<TextView>(R.id.tv_title)
        .text = String.format("%s (%s)", item.title, item.count)

    val ivNotebook = holder.itemView.findViewById<ImageView>(R.id.iv_notebook)
    // mutate gives this row its own drawable state, so tinting it does not recolor the icon in
    // other rows.
    val drawable = getDrawableOrThrow(R.drawable.ic_note_book, context).mutate()
    ivNotebook.setImageDrawable(
        drawable.tintDrawableWithColor(Color.parseColor(item.color.toArgbHex()))
    )

    holder.itemView.setOnLongClick {
      onItemClick?.invoke(holder)
      true
    }

    holder.itemView.setOnClick {
      if (!UserContext.getInstance()
              .isLoggedIn) {
        onNotLoggedIn?.invoke()
      } else {
        // On tablets the note list fills the fl_note_list pane without a back stack entry; on phones
        // it replaces the whole screen.
        if (App.getInstance().isTablet()) {
          holder.itemView.hideKeyboard()
          context.replaceFragmentIfActivity(
              NoteListFragment.newInstance(item), R.id.fl_note_list, backStack = false, animate = false
          )
        } else {
          context.replaceFragmentIfActivity(
              NoteListFragment.newInstance(item)
          )
        }
      }
    }
  }

  /**
   * Each notebook's orderNumber is set to its list index. Only notebooks whose number changed get
   * the new update time, have a status of 0 turned into 2, and go to the repository in one batch;
   * nothing is sent when none changed.
   */
  fun updateOrderNumbers() {
    val currentTime = System.currentTimeMillis()
    val changed = ArrayList<Notebook>()
    getData().forEachIndexed { index, notebook ->
      if (notebook.orderNumber != index) {
        notebook.orderNumber = index
        notebook.updateTime = currentTime
        if (notebook.status == 0) {
          notebook.status = 2
        }
        changed.add(notebook)
      }
    }
    if (changed.isNotEmpty()) {
      NotebookRepository.getInstance().updateNotebooks(changed)
    }
  }

  /**
   * The adapter position at drag start, which onItemCleared compares with the drop position.
   */
  private var lastPosition = 0

  /**
   * The notebook page became visible again: rows are redrawn with the current titles and counts.
   */
  fun onPageVisible() {
    notifyDataSetChanged()
  }

  /**
   * Called on a long press with the pressed holder, and the press is then reported as consumed.
   */
  var onItemClick: ((RecyclerView.ViewHolder) -> Unit)? = null
  var onNotLoggedIn: (() -> Unit)? = null
}
