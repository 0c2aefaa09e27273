/*
 * Identifies notebooks by guid and compares their content by equality, and for a changed item
 * reports only an order number change as a payload.
 */
package org.zalrivan.morningdew.note.adapter

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import org.zalrivan.morningdew.entity.Notebook

/**
 * Calculates the difference between two notebooks.
 */
class NotebookDiffUtilCallback() : DiffUtil.ItemCallback<Notebook>() {
  override fun areItemsTheSame(oldItem: Notebook, newItem: Notebook) =
      oldItem.guid == newItem.guid

  override fun areContentsTheSame(oldItem: Notebook, newItem: Notebook) = oldItem == newItem

  /**
   * The Bundle carries the new orderNumber under "orderNumber"; any other difference yields null,
   * so the row gets a full rebind.
   */
  override fun getChangePayload(oldItem: Notebook, newItem: Notebook): Any? {
    val diff = Bundle()
    if (oldItem.orderNumber != newItem.orderNumber) {
      diff.putInt("orderNumber", newItem.orderNumber)
    }
    if (diff.size() == 0) {
      // Diff has no changes.
      return null
    } else {
      // Diff has changes, return it.
      return diff
    }
  }
}
