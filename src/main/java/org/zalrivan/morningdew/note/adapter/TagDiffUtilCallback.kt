/*
 * Tells DiffUtil that tags are the same item when their guids match and have the same contents
 * when they are equal; the change payload is a Bundle holding the new order number when it
 * changed, otherwise null.
 */
package org.zalrivan.morningdew.note.adapter

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import org.zalrivan.morningdew.entity.Tag

class TagDiffUtilCallback : DiffUtil.ItemCallback<Tag>() {
    override fun areContentsTheSame(oldItem: Tag, newItem: Tag) = oldItem == newItem

    override fun areItemsTheSame(oldItem: Tag, newItem: Tag) = oldItem.guid == newItem.guid

    override fun getChangePayload(oldItem: Tag, newItem: Tag): Any? {
        val bundle = Bundle()
        if (oldItem.orderNumber != newItem.orderNumber) {
            bundle.putInt("orderNumber", newItem.orderNumber)
        }
        return if (bundle.size() == 0) null else bundle
    }
}
