/*
 * Shows tags as editable rows that can be swiped to delete and dragged to reorder, and saves title
 * edits and order changes through TagRepository. Each bind wires the row's EditText focus, text,
 * key and long-click listeners into state shared across the adapter (focusedPosition, editText,
 * editInProgress, focusAllowed, needsRefocus, lastItemFocused), so one row edits at a time. Focus
 * loss, or the length filter's callback, commits the edit through commitEdit. A rejected save
 * shows a dialog and rebinds the row. onAttachedToRecyclerView must run before scrollAndFocusItem
 * or commitEdit's dialog, since they use the lateinit recyclerView and layoutManager.
 */
package org.zalrivan.morningdew.more.adapter

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.util.appContext
import org.zalrivan.morningdew.ext.toEditable
import org.zalrivan.morningdew.note.adapter.TagDiffUtilCallback
import org.zalrivan.morningdew.note.datasource.TagRepository
import org.zalrivan.morningdew.note.view.SingleLineLengthFilter
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.view.MyEditText
import org.zalrivan.morningdew.util.itemtouchhelper.ItemTouchAdapter
import ui.util.SimpleTextWatcher
import ui.util.dpToPx
import ui.util.hideKeyboard
import ui.util.requestFocusAndShowKeyboard
import ui.util.setOnClick
import ui.util.setOnFocusChange
import ui.util.setOnLongClick

class MyTagAdapter : BaseListAdapter<Tag>(TagDiffUtilCallback()), ItemTouchAdapter {
    /**
     * When true, commitEdit reports success without saving. reset sets it, and nothing in this
     * class clears it.
     */
    var saveSuppressed = false
    /**
     * Invoked with the row when its field is long-clicked while unfocused.
     */
    var holderUnfocusListener: ((RecyclerView.ViewHolder) -> Unit)? = null
    var onBackPressed: (() -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.item_tag

    /**
     * Recorded by onItemSelected, then compared in onItemCleared to tell whether a drag changed
     * the order.
     */
    private var dragStartPosition = 0

    /**
     * Adapter position of the row being edited, or -1 for none. convert compares it with each
     * row's position to decide which row gets focus when it is bound.
     */
    var focusedPosition = -1

    /**
     * Trimmed text the watcher records for the edited row. An empty value means there is nothing
     * to commit.
     */
    var editText = ""

    var focusChangeListener: ((hasFocus: Boolean) -> Unit)? = null
    /**
     * Set once the watcher records text. If focus then leaves with editText empty, the row is
     * rebound so it shows its stored title again.
     */
    private var editInProgress = false
    /**
     * Set when the filter fires on the last row. While set, binding the row at focusedPosition
     * clears its focus instead of requesting it.
     */
    var lastItemFocused = false
    /**
     * False marks the next focus gain as programmatic: the focus listener skips resetting the edit
     * state and then sets this back to true.
     */
    private var focusAllowed = true
    /**
     * Set when scrollAndFocusItem's commit fails, so the next focus loss skips commitEdit once.
     */
    private var needsRefocus = false

    override fun convert(viewHolder: BaseViewHolder, itemData: Tag) {
        // Filters are replaced on every bind. The filter's callback commits this row and moves
        // focus to the next one.
        viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).filters = arrayOf(
            SingleLineLengthFilter(100) {
                scrollAndFocusItem(viewHolder)
            }
        )
        (viewHolder.itemView.findViewById(R.id.sml_item_root) as SwipeMenuLayout).setSwipeEnable(true)
        (viewHolder.itemView.findViewById(R.id.et_tag) as MyEditText).setText(itemData.title.toEditable())
        (viewHolder.itemView.findViewById(R.id.fl_delete) as FrameLayout).setOnClick {
            // Only the repository is told; dataList is not changed here.
            TagRepository.instance.removeTag(itemData)
            GAEventSendUtil.logNoteTag("\u5220\u9664")
        }
        // Holds the watcher added on focus gain so that focus loss removes the same instance. It
        // is local to this bind.
        var watcher: TextWatcher? = null
        viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).setOnFocusChange { _, hasFocus ->
            focusChangeListener?.invoke(hasFocus)
            if (hasFocus) {
                if (!viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).isCursorVisible) {
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).isCursorVisible = true
                }
                //ignore focus listener triggered by internal operation
                if (focusAllowed) {
                    // A real focus gain starts a fresh edit by recording the row and clearing
                    // editText.
                    editInProgress = false
                    focusedPosition = viewHolder.adapterPosition
                    editText = ""
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag)
                        .requestFocusAndShowKeyboard()
                } else {
                    focusAllowed = true
                }
                // A line break is stripped by resetting the text, which fires afterTextChanged
                // again with the cleaned text. Only that second pass records editText. For
                // example, "work\n" becomes "work", and then editText = "work".
                val a = object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        if (viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).hasFocus()) {
                            if (s.toString().contains("\n") || s.toString().contains("\r\n")) {
                                viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag)
                                    .setText(
                                        s.toString().replace("\n", "").replace("\r", "")
                                            .toEditable()
                                    )
                            } else {
                                editInProgress = true
                                editText =
                                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).text?.trim()
                                        .toString()
                            }
                        }
                    }
                }
                viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).addTextChangedListener(a)
                watcher = a
            } else {
                // A non-empty edit is committed only when this row is the edited one and no
                // refocus is pending. An empty edit that was typed into rebinds the row instead.
                if (editText.trim().isNotEmpty()) {
                    if (!needsRefocus) {
                        if (focusedPosition == viewHolder.adapterPosition) {
                            commitEdit()
                        }
                    } else {
                        needsRefocus = false
                    }
                } else {
                    if (editInProgress) {
                        notifyItemChanged(focusedPosition)
                    }
                }
                viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag)
                    .removeTextChangedListener(watcher)
            }
        }
        when {
            focusedPosition == -1 -> {
                viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).clearFocus()
                focusChangeListener?.invoke(false)
                lastItemFocused = false
            }
            focusedPosition == viewHolder.adapterPosition -> {
                if (lastItemFocused) {
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).clearFocus()
                    focusChangeListener?.invoke(false)
                    lastItemFocused = false
                } else {
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).isFocusable = true
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).isFocusableInTouchMode =
                        true
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).requestFocus()
                    // Repeats the focus request, and shows the keyboard, from a posted runnable
                    // after this bind.
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).post {
                        viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag)
                            .requestFocusAndShowKeyboard()
                    }
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag)
                        .setSelection(
                            viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).text?.length
                                ?: 0
                        )
                    focusChangeListener?.invoke(true)
                }
            }
        }
        // Only the first Back key-down on a focused field is consumed. It clears focus, hides the
        // keyboard and calls onBackPressed. Other keys fall through.
        viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (event.repeatCount == 0) {
                        if (viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).hasFocus()) {
                            viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).clearFocus()
                            viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).hideKeyboard()
                            onBackPressed?.invoke()
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            false
        }
        // On a focused field this returns false, leaving default long-press handling. On an
        // unfocused field it hides the cursor, reports the row and consumes the click.
        viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).setOnLongClick {
            if (viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).hasFocus()) {
                false
            } else {
                if (viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).isCursorVisible) {
                    viewHolder.itemView.findViewById<MyEditText>(R.id.et_tag).isCursorVisible = false
                }
                holderUnfocusListener?.invoke(viewHolder)
                true
            }
        }
    }

    /**
     * Commits the current edit. On success it moves focusedPosition one row down and rebinds both
     * rows so convert moves the focus. For example, editing row 3 gives focusedPosition 4 and
     * notifyItemRangeChanged(3, 2). On failure it sets needsRefocus.
     */
    private fun scrollAndFocusItem(viewHolder: BaseViewHolder) {
        if (focusedPosition == itemCount - 1) {
            lastItemFocused = true
        }
        if (commitEdit()) {
            // The child index is the adapter position minus the first visible position: with row 7
            // focused and row 5 first visible, child 2. The !! requires that row to be laid out.
            val v = layoutManager.getChildAt(
                focusedPosition - layoutManager.findFirstVisibleItemPosition()
            )!!
            if (layoutManager.findLastVisibleItemPosition() == focusedPosition) {
                // scroll the partly hidden item fully into view
                val r = Rect()
                v.getLocalVisibleRect(r)
                // Scrolls by the hidden part of the row plus 48dp. With height 120 and a visible
                // rect from 0 to 80, that is 40px + 48dp.
                recyclerView.smoothScrollBy(0, v.height - r.bottom + r.top + 48.dpToPx())
            }
            v.clearFocus()
            editInProgress = false
            focusedPosition = viewHolder.adapterPosition + 1
            notifyItemRangeChanged(focusedPosition - 1, 2)
        } else {
            needsRefocus = true
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The cast throws if the RecyclerView's layout manager is not a LinearLayoutManager.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
    }

    /**
     * Returns true when there is nothing to save, when the title is unchanged, or when the save
     * succeeds. It returns false for an out-of-range focusedPosition or a rejected save.
     */
    private fun commitEdit(): Boolean {
        if (saveSuppressed) {
            return true
        }
        if (editText.trim().isEmpty()) {
            return true
        }
        if (focusedPosition >= itemCount || focusedPosition < 0) {
            return false
        }
        if (dataList[focusedPosition].title == editText) {
            return true
        }
        val tag = getItem(focusedPosition)
        tag.title = editText.trim()
        tag.updateTime = System.currentTimeMillis()
        // On success, editText is cleared and the row is rebound with the new title.
        return if (TagRepository.instance.saveTag(tag)) {
            GAEventSendUtil.logNoteTag("\u4fee\u6539")
            editText = ""
            notifyItemChanged(focusedPosition)
            true
        } else {
            // save failed: show the error and restore the item
            focusAllowed = false
            ThemeAlertDialogBuild(appContext)
                .content(R.string.tag_duplicate).positiveText(R.string.dialog_ok).cancelable(false)
                .onPositive { d, _ ->
                    d.dismiss()
                    // After OK, the edited row is rebound and scrolled into view if it lies
                    // outside the visible range.
                    lastItemFocused = false
                    focusAllowed = false
                    notifyItemChanged(focusedPosition)
                    notifyItemChanged(focusedPosition)
                    if (layoutManager.findFirstVisibleItemPosition() > focusedPosition
                        || layoutManager.findLastVisibleItemPosition() < focusedPosition
                    ) {
                        recyclerView.scrollToPosition(focusedPosition)
                    }
                }.show()
            false
        }
    }

    /**
     * Moves the item only within dataList. A target at or beyond itemCount is refused. The order
     * is persisted later, in onItemCleared.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        return if (toPosition < itemCount) {
            (dataList as MutableList<Tag>).removeAt(fromPosition).let {
                (dataList as MutableList<Tag>).add(toPosition, it)
                notifyItemMoved(fromPosition, toPosition)
            }
            true
        } else {
            false
        }
    }

    /**
     * Gives each tag its list index as orderNumber and sends only the tags whose number changed.
     * Those with status 0 become status 2. Swapping rows 0 and 1 sends two tags, and an unchanged
     * order sends nothing.
     */
    fun saveItemOrder() {
        val now = System.currentTimeMillis()
        val updateList = ArrayList<Tag>()
        dataList.forEachIndexed { index, tag ->
            if (tag.orderNumber != index) {
                tag.orderNumber = index
                tag.updateTime = now
                if (tag.status == 0) {
                    tag.status = 2
                }
                updateList.add(tag)
            }
        }
        if (updateList.isNotEmpty()) {
            TagRepository.instance.restoreTags(updateList)
        }
    }

    override fun onItemSelected(position: Int) {
        dragStartPosition = position
    }

    /**
     * A drag dropped at its start position writes nothing. Otherwise the order is saved and a
     * fixed-label event is logged.
     */
    override fun onItemCleared(position: Int) {
        if (dragStartPosition != position) {
            saveItemOrder()
            GAEventSendUtil.logNoteTag("\u6392\u5e8f")
        }
    }

    /**
     * Clears all edit and drag state and sets saveSuppressed, so later commits skip saving. It
     * then rebinds every row, and with focusedPosition at -1 each bound field clears its focus.
     */
    fun reset() {
        saveSuppressed = true
        lastItemFocused = false
        dragStartPosition = 0
        focusedPosition = -1
        editText = ""
        editInProgress = false
        focusAllowed = true
        needsRefocus = false
        notifyDataSetChanged()
    }
}
