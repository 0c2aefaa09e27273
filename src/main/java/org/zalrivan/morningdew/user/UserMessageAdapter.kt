/*
 * Binds each stored user message to a swipeable list row and handles the row's taps, long presses
 * and swipe-delete button. It builds on the selection support of BaseSelectAdapter. convert fills
 * the texts, shows an unread dot, and switches the row between swipe mode and checkbox mode
 * according to isEditMode. Taps toggle selection while in edit mode and report an item click to
 * listener otherwise. A long press starts edit mode and selects the pressed row.
 */
package org.zalrivan.morningdew.user

import android.view.View
import android.widget.CheckBox

import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseSelectAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.formatDate
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil

class UserMessageAdapter : BaseSelectAdapter<UserMessage>() {

    override fun getLayoutId(): Int {
        return R.layout.item_user_message
    }

    override fun convert(holder: BaseViewHolder, item: UserMessage) {
        holder.setText(R.id.tv_message, item.message)
        holder.setText(R.id.tv_time, item.time.formatDate())
        holder.setText(R.id.tv_title, item.title)

        // Status 0 marks an unread message. The list screen sets status to 1 when the message is
        // opened, so the dot disappears on the next bind.
        if (item.status == 0) {
            holder.getView<View>(R.id.red_dot).visible()
        }else {
            holder.getView<View>(R.id.red_dot).hide()
        }

        val layout = holder.getView<SwipeMenuLayout>(R.id.slide_layout)
        // Swipe direction is mirrored for Hebrew and Arabic locales, where the delete menu sits on
        // the other side.
        layout.setLeftSwipe(!LocaleUtil.isHebrewOrArabic())
        if (this.isEditMode()) {
            holder.getView<View>(R.id.cb_select).visible()
            holder.getView<CheckBox>(R.id.cb_select).isChecked = this.isSelected(item)
            // A row left open from before edit mode is closed, and swiping is turned off, so the
            // delete menu cannot show while rows are being ticked.
            if (layout.isExpanded()) {
                layout.quickClose()
            }
            layout.setSwipeEnable(false)
        } else {
            holder.getView<View>(R.id.cb_select).hide()
            layout.setSwipeEnable(true)
        }

        holder.setItemClickListener(R.id.rl_normal_view) {
            val checkBox = holder.getView<CheckBox>(R.id.cb_select)
            if (isEditMode()) {
                checkBox.isChecked = !checkBox.isChecked
                this.setSelected(item, checkBox.isChecked)
            } else {
                listener?.let {
                    // The position is read when the click happens rather than captured at bind
                    // time, because rows can move after binding.
                    it.onItemClick(holder.adapterPosition, this.getItem(holder.adapterPosition))
                }
                GAEventSendUtil.logMessageView(0)
            }
        }
        holder.setItemClickListener(R.id.btn_delete) {

            // The row is removed only when a listener is attached.
            if (listener != null) {
                this.removeItem(holder.adapterPosition)
            }
            // The number logged differs by delete path: 0 for this row button, 1 for the list's
            // multi-delete, 2 for the detail screen.
            GAEventSendUtil.logMessageDelete(0)

        }
        holder.getView<View>(R.id.rl_normal_view)
                .setOnLongClickListener {
                    // The first long press switches the whole list into edit mode and ticks the
                    // pressed row.
                    if (!this@UserMessageAdapter.isEditMode()) {
                        this@UserMessageAdapter.setEditMode(true)
                        val checkBox = holder.getView<CheckBox>(R.id.cb_select)
                        if (isEditMode()) {
                            checkBox.isChecked = !checkBox.isChecked
                            this.setSelected(item, checkBox.isChecked)
                        }
                        return@setOnLongClickListener true
                    }
                    // A long press while already in edit mode is left unconsumed.
                    return@setOnLongClickListener false
                }

    }
}
