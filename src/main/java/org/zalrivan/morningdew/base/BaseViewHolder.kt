/*
 * Wraps a row view with view lookups and text and click helpers, and works out the row's position
 * within its adapter. findCachedView keeps found views in viewCache by id, and getView records its
 * lookups in viewArray. The setters return the holder so calls can be chained.
 */
package org.zalrivan.morningdew.base

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open val itemRootView: View

    private val viewArray = SparseArray<View>()

    private val idSet: MutableSet<Int>

    var viewCache = mutableMapOf<Int, View>()

    init {
        this.itemRootView = itemView
        this.idSet = mutableSetOf()
    }

    /**
     * An id that is not found is not cached, so each later call looks it up again. The result is
     * cast unchecked to T.
     */
    open fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = itemRootView.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }


    val relativePosition: Int @JvmName("relativePositionValue") get() = getRelativePosition()

    /**
     * With a BaseAdapter, header rows are subtracted: 2 headers and adapterPosition 5 give 3, and
     * any header row gives 0. Other adapters get layoutPosition.
     */
    fun getRelativePosition(): Int {
        return if (mAdapter is BaseAdapter<*, *>) {
            if (adapterPosition >= (mAdapter as BaseAdapter<*, *>).getHeaderLayoutCount()) {
                adapterPosition - (mAdapter as BaseAdapter<*, *>).getHeaderLayoutCount()
            } else {
                0
            }
        } else layoutPosition
    }

    /**
     * Must be set, through bindAdapter or directly, before relativePosition is read.
     */
    lateinit var mAdapter: RecyclerView.Adapter<*>


    fun bindAdapter(adapter: RecyclerView.Adapter<*>) {
        this.mAdapter = adapter
    }


    fun <T : View> getView(idRes: Int): T {
        if (viewArray[idRes] == null) {
            val v = itemView.findViewById<View>(idRes)
            viewArray.put(idRes, v)
        }
        return itemView.findViewById<View>(idRes) as T
    }

    fun setItemClickListener(idRes: Int, onClickListener: View.OnClickListener): BaseViewHolder {
        getView<View>(idRes).setOnClickListener(onClickListener)
        return this
    }

    fun setText2(@IdRes idRes: Int, charSequence: CharSequence): BaseViewHolder = setText(idRes, charSequence)

    fun setText(@IdRes idRes: Int, charSequence: CharSequence): BaseViewHolder {
        val textView: TextView = getView(idRes)
        textView.text = charSequence
        return this
    }
}
