/*
 * Lists notebooks as move targets and checks the box of the notebook whose guid equals
 * selectedBookId. convert sends every bind into onBindViewHolder with no payloads, which does a
 * full bind, while a bind with payloads only refreshes the check box. Taps on the row or its check
 * box reach onItemClickListener with the tapped notebook.
 */
package org.zalrivan.morningdew.note.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.annotation.LayoutRes
import kotlinx.android.synthetic.main.item_move_notebook.view.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.tintDrawableWithColor
import org.zalrivan.morningdew.ext.toArgbHex
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.setOnClick

class MoveNoteAdapter : BaseListAdapter<Notebook>() {
    @LayoutRes
    override fun getLayoutId() = R.layout.item_move_notebook

    /**
     * Must be set before the first bind; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedBookId: String

    var onItemClickListener: ((Notebook) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: Notebook) {
        onBindViewHolder(holder, holder.relativePosition, arrayListOf())
    }

    @SuppressLint("Range")
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // The payload path only re-evaluates the checked state, e.g. after selectedBookId
            // changes and the caller notifies with a payload.
            holder.itemView.check_box.isChecked = getItem(position).guid == selectedBookId
        } else {
            // Forwards check box taps to the row, so both run the one handler below.
            holder.itemView.check_box.setOnClick {
                holder.itemView.performClick()
            }
            holder.itemView.setOnClick {
                // Reads holder.relativePosition at click time rather than the bound position. The
                // analytics event fires only when a different notebook is picked, but the listener
                // fires either way.
                if (selectedBookId != getItem(holder.relativePosition).guid) {
                    GAEventSendUtil.logNotePickBook()
                }
                onItemClickListener?.invoke(getItem(holder.relativePosition))
            }
            holder.itemView.check_box.isChecked = getItem(position).guid == selectedBookId
            holder.itemView.tv_title.text = getItem(position).title
            // The count is wrapped in parentheses, e.g. 12 shows as "(12)".
            holder.itemView.tv_count.text = String.format("(%s)", getItem(position).count)
            // mutate() gives this row its own drawable state, so tinting one icon leaves the other
            // rows' icons unchanged.
            holder.itemView.iv_notebook.setImageDrawable(
                getDrawableOrThrow(R.drawable.ic_note_book, mContext).mutate().tintDrawableWithColor(
                    Color.parseColor(getItem(position).color.toArgbHex()))
            )
        }
    }
}
