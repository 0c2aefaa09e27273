/*
 * Keeps its own copy of the items plus a list of the selected ones, and binds each row through the
 * subclass's getLayoutId and convert. Edit mode and selection are driven from outside. setEditMode
 * rebinds all rows and drops the selection when edit mode is left, while setSelected and the
 * removal methods report changes to the optional listener. Removal keeps both lists in step and
 * calls onEmpty once no items remain.
 */
package org.zalrivan.morningdew.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseSelectAdapter<T> : RecyclerView.Adapter<BaseViewHolder>() {

    interface OnSelectListener<T> {
        fun onItemClick(position: Int, data: T)
        fun onItemRemoved(position: Int, data: T)
        fun onSelectCountChanged(selectedTotal: Int)
        fun onEmpty()
    }

    var listener: OnSelectListener<T>? = null

    private var editMode: Boolean = false

    /**
     * A copy of the list given to setData, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val data: MutableList<T> = mutableListOf()

    /**
     * Items are matched by equals. Calling setSelected(item, true) twice stores the item twice,
     * and the count reported becomes 2.
     */
    private val selectedData: MutableList<T> = mutableListOf()

    fun setData(dataList: List<T>) {
        this.data.clear()
        this.data.addAll(dataList)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T {
        return this.data[position]
    }

    /**
     * Removes the first item equal to the one at position from both lists. If it was the last
     * item, onEmpty fires before onItemRemoved.
     */
    fun removeItem(position: Int) {
        val item = getItem(position)
        notifyItemRemoved(position)
        data.remove(item)
        selectedData.remove(item)
        listener?.let {
            if (this.data.size == 0) {
                listener?.onEmpty()
            }
            listener?.onItemRemoved(position, item)
        }
    }

    fun removeSelected() {
        data.removeAll(selectedData)
        notifyDataSetChanged()
        listener?.let {
            if (this.data.size == 0) {
                listener?.onEmpty()
            }
        }
        selectedData.clear()
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the selection itself.
     */
    fun getSelectedItems(): MutableList<T> {
        return selectedData
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val mLayoutInflater = LayoutInflater.from(parent.context)
        val viewHolder = BaseViewHolder(mLayoutInflater.inflate(getLayoutId(), parent, false))
        return viewHolder
    }

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(holder, this.data[position])
    }

    //layout
    protected abstract fun getLayoutId(): Int

    //instead onBindViewHolder
    protected abstract fun convert(viewHolder: BaseViewHolder, data: T)

    /**
     * Passing the current mode returns early without rebinding or clearing anything.
     */
    fun setEditMode(bIsInEdit: Boolean) {
        if (this.editMode == bIsInEdit) {
            return
        }
        this.editMode = bIsInEdit
        notifyDataSetChanged()
        if (!bIsInEdit) {
            selectedData.clear()
        }
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    fun isSelected(bean: T): Boolean {
        return selectedData.contains(bean)
    }

    fun setSelected(bean: T, isSelected: Boolean) {
        if (isSelected) {
            selectedData.add(bean)
        } else {
            selectedData.remove(bean)
        }
        listener?.onSelectCountChanged(selectedData.size)
    }
}
