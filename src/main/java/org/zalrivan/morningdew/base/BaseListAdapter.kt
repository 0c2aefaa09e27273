package org.zalrivan.morningdew.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Base adapter for [RecyclerView] with ability to use DiffUtil.
 */
abstract class BaseListAdapter<T>(diffCallback: DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
            /**
             * With this default nothing matches, so every submit diffs as full removal and
             * insertion and all rows rebind.
             */
            override fun areItemsTheSame(oldData: T, newData: T) = false
            override fun areContentsTheSame(oldData: T, newData: T) = false
        }
) : ListAdapter<T, BaseViewHolder>(diffCallback) {

    lateinit var mRvList: RecyclerView

    lateinit var mContext: Context

    /**
     * Current data list.
     *
     * do not change the list directly! use methods
     *  * [submitList]
     *  * [prependData]
     */
    var dataList: List<T> = mutableListOf()
        private set

    /**
     * This is the constructor for the list and for initialization and for updating data
     */
    constructor(data: List<T>) : this() {
        submitList(data as MutableList<T>)
    }

    override fun submitList(list: List<T>?) {
        super.submitList(list)
        // ListAdapter diffs in the background, so dataList holds the new list before getItem and
        // itemCount reflect it. A null list is stored as empty.
        this.dataList = list ?: emptyList()
    }

    /**
     * This is an additional method for adding a list to the end of the list, for example, used to load the next page
     */
    fun prependData(data: List<T>) {
        // Example: dataList [c, d] and data [a, b] give [c, d, a, b]. data is not changed.
        submitList(dataList + data)
    }

    /**
     * @return true if getItemCount > 0
     */
    open fun hasItems(): Boolean {
        // Reads ListAdapter's current list, which can lag behind dataList while a diff is pending.
        return itemCount > 0
    }

    /**
     * Binds the item at [position] through [convert].
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * The binding hooks, tried in this order: bindItem(holder, position), convert, onBind,
     * bindItem(holder, item); a subclass overrides the one it uses.
     */
    open fun bindItem(holder: BaseViewHolder, position: Int) {
        convert(holder, getItem(position))
    }

    open fun onBind(holder: BaseViewHolder, item: T) {
        bindItem(holder, item)
    }

    open fun bindItem(holder: BaseViewHolder, item: T) {}

    /** Replaces the list, as submitList does. */
    open fun setList(list: List<T>?) {
        submitList(list)
    }

    open fun setItems(list: List<T>?) {
        submitList(list)
    }

    val context: Context
        get() = mContext

    /**
     * Get layout for adapter item (example: return R.layout.item_text)
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * Implement this method and use the helper method to manage and set data in the viewHolder
     */
    protected open fun convert(holder: BaseViewHolder, data: T) {
        onBind(holder, data)
    }

    /**
     * Creates the view holder from [layoutId].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
        val holder = BaseViewHolder(view)
        // Lets getRelativePosition check the adapter type.
        holder.mAdapter = this
        return holder
    }

    /**
     * Remove element
     */
    fun removeItem(position: Int) {
        val toRemove = dataList.toMutableList()
        toRemove.removeAt(position)
        // we need to submit the new list to update the internal list; ListAdapter's diff
        // updates the view.
        submitList(toRemove)
    }

    /**
     * Attach and configurate this adapter to the recycle view.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // mRvList and mContext throw if read before the adapter is attached.
        this.mRvList = recyclerView
        this.mContext = recyclerView.context
    }

}
