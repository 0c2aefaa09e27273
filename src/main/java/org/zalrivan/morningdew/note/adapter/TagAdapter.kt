/*
 * Shows tags as RecyclerView rows, each with a checkbox and an editable title, and treats the
 * final row as an add row whose entry becomes a new tag when a title is saved. Checking a row adds
 * its guid to an ordered selection set. Focusing a title starts an edit: a text watcher collects
 * the trimmed text, and it is saved through the tag repository when focus leaves, the checkbox
 * changes, or the title filter's callback fires. Flags such as focusedPosition, focusDone,
 * editAllowed and needsFocusReset carry intent between these callbacks and the next bind, which
 * then gives or clears focus. The adapter must be attached to a RecyclerView with a
 * LinearLayoutManager before focus moves or a failed save is handled.
 */
package org.zalrivan.morningdew.note.adapter

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.CompoundButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_tag.view.*

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.ext.generateUniqueToken
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import org.zalrivan.morningdew.ext.toEditable
import org.zalrivan.morningdew.note.datasource.TagRepository
import org.zalrivan.morningdew.note.view.SingleLineLengthFilter
import org.zalrivan.morningdew.util.GAEventSendUtil

import ui.util.SimpleTextWatcher
import ui.util.dpToPx
import ui.util.hideKeyboard
import ui.util.requestFocusAndShowKeyboard
import ui.util.setOnClick
import ui.util.setOnFocusChange

class TagAdapter : BaseListAdapter<Tag>(TagDiffUtilCallback()) {


    /**
     * Set in onAttachedToRecyclerView and used to find the focused row's child view and whether
     * that row is on screen.
     */
    lateinit var layoutManager: LinearLayoutManager
    private set

    lateinit var recyclerView: RecyclerView
    private set

    /**
     * When true, saveEditingTag reports success without saving anything.
     */
    var forceEdit = false

    /**
     * One-shot flag read when the add row is bound: the list scrolls to its end after a 200 ms
     * delay and the flag is cleared.
     */
    var scrollToEnd = false

    /**
     * Set by restoreFocus when the failed save was on the add row, so the next bind of that row
     * puts editingTitle back into its field instead of leaving it empty; cleared once used.
     */
    var restoreText = false
        private set

    override fun getLayoutId(): Int {
        return R.layout.item_tag
    }

    /**
     * LinkedHashSet keeps guids unique and in the order they were selected.
     */
    private val selectedTagIdSet = LinkedHashSet<String>()

    val selectedTagIds: List<String>
        get() = selectedTagIdSet.toList()

    /**
     * Adapter position of the row being edited, or NO_POSITION when none; each bind compares it
     * with the row's position to decide whether to give or drop focus.
     */
    var focusedPosition = RecyclerView.NO_POSITION

    /**
     * Makes the next bind of the focused row drop focus instead of giving it, as when
     * moveFocusToNext leaves an empty add row; that bind resets it.
     */
    var focusDone = false

    /**
     * Trimmed title typed since focus was gained; a blank value means there is nothing to save.
     */
    private var editingTitle = ""

    /**
     * True once the watcher has recorded text, so a title edited down to blank still rebinds the
     * row on focus loss and shows its stored title again.
     */
    private var textEdited = false

    var selectionListener: ((Boolean) -> Unit)? = null

    /**
     * Cleared after a failed save so that the refocus done by restoreFocus keeps focusedPosition
     * and editingTitle; the next focus gain sets it back to true.
     */
    private var editAllowed = true

    override fun convert(holder: BaseViewHolder, item: Tag) {
        // The filter is rebuilt on each bind so its callback moves focus onward from this holder.
        holder.itemView.et_tag.filters = arrayOf(SingleLineLengthFilter(100) {moveFocusToNext(holder)})
        // The last position is treated as the add row: it is shown unchecked with an empty field
        // and the add icon.
        if (holder.adapterPosition == itemCount - 1) {
            holder.itemView.cb_check.isChecked = false
            holder.itemView.view_flipper.displayedChild = 1
            holder.itemView.et_tag.text = "".toEditable()
            // Tapping the add icon makes the field focusable, then requests focus and the
            // keyboard.
            holder.itemView.iv_add.setOnClick {
                holder.itemView.et_tag.isFocusable = true
                holder.itemView.et_tag.isFocusableInTouchMode = true
                holder.itemView.et_tag.requestFocus()
                holder.itemView.et_tag.requestFocusAndShowKeyboard()
            }

            if (restoreText) {
                holder.itemView.et_tag.text = editingTitle.toEditable()
                restoreText = false
            }

            if (scrollToEnd) {
                // The delay lets the new row be laid out before scrolling to it.
                runOnMainThreadDelayed(200) {
                    recyclerView.scrollToPosition(itemCount - 1)
                }
                scrollToEnd = false
            }

        } else {
            holder.itemView.view_flipper.displayedChild = 0
            holder.itemView.cb_check.apply {
                isChecked = selectedTagIdSet.contains(item.guid)
                holder.itemView.et_tag.text = item.title.toEditable()
                // If another title is being edited, it is saved first, and the keyboard is hidden
                // when that save succeeds; the guid is read through relativePosition when the box
                // toggles, not captured at bind time.
                val listener =
                        CompoundButton.OnCheckedChangeListener { _, checked ->
                            if (focusedPosition != RecyclerView.NO_POSITION) {
                                if (saveEditingTag()) {
                                    holder.itemView.et_tag.hideKeyboard()
                                }
                            }
                            if (checked) {
                                selectedTagIdSet.add(getItem(holder.relativePosition).guid)
                            } else {
                                selectedTagIdSet.remove(getItem(holder.relativePosition).guid)
                            }
                        }
                setOnCheckedChangeListener(listener)
            }
        }
        // The first back press while the field has focus only drops focus and the keyboard, which
        // runs the focus-loss save below, and the key is consumed.
        holder.itemView.et_tag.setOnKeyListener { _, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN
                    && keyEvent.repeatCount == 0) {
                if (holder.itemView.et_tag.hasFocus()) {
                    holder.itemView.et_tag.clearFocus()
                    holder.itemView.et_tag.hideKeyboard()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        // Holds the watcher added on focus gain so that the matching focus loss removes it and
        // watchers don't pile up on the field.
        var watcher: TextWatcher? = null
        holder.itemView.et_tag.setOnFocusChange { _, hasFocus ->
            selectionListener?.invoke(hasFocus)
            if (hasFocus) {
                // editAllowed is false only right after restoreFocus, so a refocus following a
                // failed save keeps the title still being edited.
                if (editAllowed) {
                    textEdited = false
                    focusedPosition = holder.relativePosition
                    editingTitle = ""
                }

                editAllowed = true

                val textWatcher = object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        if (holder.itemView.et_tag.hasFocus()) {
                            // Tag titles are single line, so line breaks are stripped
                            if (s.toString().contains("\n") || s.toString().contains("\r\n")) {
                                // Replacing the text calls afterTextChanged again with the cleaned
                                // text, which then takes the else branch and is recorded.
                                holder.itemView.et_tag.text = s.toString().replace("\n", "").replace("\r", "").toEditable()
                            } else {
                                textEdited = true
                                editingTitle = holder.itemView.et_tag.text?.trim().toString()
                            }
                        }
                    }
                }
                holder.itemView.et_tag.addTextChangedListener(textWatcher)

                watcher = textWatcher

            } else {
                val textWatcher = watcher
                // A blank title is never saved; if it was edited down to blank, the row is rebound
                // so it shows its stored title again.
                if (editingTitle.trim().isNotEmpty()) {
                    // needsFocusReset is set when moveFocusToNext could not save, and lets this
                    // one focus loss pass without trying to save again.
                    if (!needsFocusReset) {
                        // Only the row that owns the edit saves, so a focus loss from another row
                        // doesn't write this title onto it.
                        if (focusedPosition == holder.relativePosition) {
                            saveEditingTag()
                        }
                    } else {
                        needsFocusReset = false
                    }
                } else {
                    if (textEdited) {
                        notifyItemChanged(focusedPosition)
                    }
                }
                holder.itemView.et_tag.removeTextChangedListener(textWatcher)
            }
        }

        val editText = holder.itemView.et_tag

        // At bind time the field's focus follows focusedPosition: with no edit it is cleared, and
        // the edited row either gets focus with the cursor at the end or, when focusDone is set,
        // loses it.
        if (focusedPosition == RecyclerView.NO_POSITION) {
            editText.clearFocus()
            selectionListener?.invoke(false)
            focusDone = false
        } else if (focusedPosition == holder.relativePosition) {
            if (focusDone) {
                editText.clearFocus()
                selectionListener?.invoke(false)
                focusDone = false
            } else {
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                // Posting waits until the view has been laid out before showing the keyboard.
                editText.post {
                    holder.itemView.et_tag.requestFocusAndShowKeyboard()
                }
                editText.setSelection(editText.text!!.length)
                selectionListener?.invoke(true)
            }
        }
    }


    private fun moveFocusToNext(holder: BaseViewHolder) {
        // Leaving an empty add row sets focusDone, so rebinding it drops focus instead of
        // reopening the keyboard.
        if (this.editingTitle.trim().isEmpty() && focusedPosition == itemCount - 1) {
            focusDone = true
        }
        if (saveEditingTag()) {
            // Child views are indexed from the first visible row, so the focused row at position
            // 7, with row 5 first visible, is child 2.
            val itemView = layoutManager.getChildAt(focusedPosition - layoutManager.findFirstVisibleItemPosition())!!
            if (layoutManager.findLastVisibleItemPosition() == this.focusedPosition) {
                val rect = Rect()
                itemView.getLocalVisibleRect(rect)
                // If the edited row is the last visible one, the list scrolls by the row's hidden
                // height plus 48 dp so the next row comes into view.
                recyclerView.smoothScrollBy(0, itemView.height - rect.bottom + rect.top + 48.dpToPx())
            }
            itemView.clearFocus()
            textEdited = false
            // Focus moves to the row after the holder, and both rows are rebound from
            // focusedPosition - 1; moving from row 2 to row 3 rebinds rows 2 and 3.
            this.focusedPosition = holder.relativePosition + 1
            // A position equal to itemCount lies past the last row, as when an empty add row is
            // left and nothing is inserted.
            if (itemCount == this.focusedPosition) {
                scrollToEnd = true
            }
            notifyItemRangeChanged(this.focusedPosition - 1, 2)
        } else {
            needsFocusReset = true
        }
    }

    /**
     * Saves the title being edited at [focusedPosition]; returns false when the
     * position is invalid or saving failed.
     */
    private fun saveEditingTag(): Boolean {
        // The result tells callers whether focus may move on; blank or unchanged titles count as
        // success without saving.
        if (!forceEdit) {
            if (editingTitle.trim().isEmpty()) {
                return true
            }
            if (focusedPosition >= itemCount || focusedPosition < 0) {
                return false
            }
            if (getItem(focusedPosition).title == editingTitle) {
                return true
            }
            val tag = getItem(focusedPosition)
            val now = System.currentTimeMillis()
            // Saving from the add row turns its Tag into a new tag with a fresh guid, a creation
            // time and an order number one past the stored count, e.g. 8 when 7 tags are stored.
            if (focusedPosition == itemCount - 1) {
                tag.guid = generateUniqueToken()
                tag.createTime = now
                tag.orderNumber = TagRepository.instance.getTagCount() + 1
            }
            tag.title = editingTitle.trim()
            tag.updateTime = now
            if (TagRepository.instance.saveTag(tag)) {
                GAEventSendUtil.logNoteTag(if ((focusedPosition == itemCount - 1 )) "创建" else "修改")
                editingTitle = ""
                // An empty Tag is appended after a save from the add row, so an add row stays
                // last.
                if (focusedPosition == itemCount - 1) {
                    (dataList as MutableList).add(Tag())
                    notifyItemInserted(itemCount - 1)
                } else {
                    notifyItemChanged(focusedPosition)
                }
                return true
            } else {

                // The dialog can't be cancelled; its confirm button calls restoreFocus so editing
                // of the unsaved title can go on, and false is returned.
                editAllowed = false

                if (context is FullScreenFragment) {
                    ThemeAlertDialogBuild(context, context as FullScreenFragment)
                            .content(R.string.save_failed_please_try_again)
                            .positiveText(R.string.confirm)
                            .cancelable(false)
                            .onPositive { d, _ ->
                                d.dismiss()
                                restoreFocus()
                            }
                            .show()
                } else {
                    ThemeAlertDialogBuild(context)
                            .content(R.string.save_failed_please_try_again)
                            .positiveText(R.string.confirm)
                            .cancelable(false)
                            .onPositive { d, _ ->
                                d.dismiss()
                                restoreFocus()
                            }
                            .show()
                }
            }
        } else {
            return true
        }
        return false
    }

    private var needsFocusReset = false

    /**
     * Rebinds the edited row so that the bind logic gives it focus again, keeps editingTitle by
     * clearing editAllowed, and scrolls the row into view if it is off screen; on the add row,
     * restoreText also puts the unsaved text back into the field.
     */
    private fun restoreFocus() {
        if (focusedPosition == itemCount - 1) {
            restoreText = true
        } else {
            restoreText = false
        }
        focusDone = false
        editAllowed = false
        notifyItemChanged(focusedPosition)
        if (layoutManager.findFirstVisibleItemPosition() > focusedPosition ||
                layoutManager.findLastVisibleItemPosition() < focusedPosition) {
            recyclerView.scrollToPosition(focusedPosition)
        }
    }

    /**
     * Starts editing the add row only when nothing else is being edited; the bind triggered by
     * notifyItemChanged requests focus and the keyboard.
     */
    fun focusNewItem() {
        if (this.focusedPosition == RecyclerView.NO_POSITION) {
            this.focusedPosition = itemCount - 1
            notifyItemChanged(focusedPosition)
        }
    }

    /**
     * Adds to the current selection without clearing guids that are already selected.
     */
    fun selectTagIds(tagIds: List<String>) {
        selectedTagIdSet.addAll(tagIds)
    }

    /**
     * Writes each tag's list index as its order number, skipping the add row, and stores only the
     * tags whose number changed; rows numbered 1, 0, 2 give two updated tags. A tag with status 0
     * gets status 2 first, and nothing is stored when no number changed.
     */
    fun saveOrderNumbers() {
        val now = System.currentTimeMillis()
        val tagList = mutableListOf<Tag>()
        for ((index, tag) in dataList.withIndex()) {
            if (index == dataList.size - 1) break // the last row is the add row, no tag
            if (tag.orderNumber != index) {
                tag.orderNumber = index
                tag.updateTime = now
                if (tag.status == 0) {
                    tag.status = 2
                }
                tagList.add(tag)
            }
        }
        if (tagList.isNotEmpty()) {
            TagRepository.instance.restoreTags(tagList)
        }
    }

    /**
     * Both lateinit fields are set here; the cast requires the list to use a LinearLayoutManager.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        this.layoutManager = recyclerView.layoutManager as LinearLayoutManager
    }

}
