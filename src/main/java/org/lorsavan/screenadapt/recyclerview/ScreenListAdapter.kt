/*
 * Drives a RecyclerView from a list diffed in the background by AsyncListDiffer, with an optional
 * header row and footer row around the items. Diff callbacks arrive in data positions and are
 * shifted by one when a header exists before the notify calls, while toDataPosition shifts adapter
 * positions back. Rows are inflated through screenAdaptHelper, and each holder is passed to it
 * before binding. On attach, an adjuster is registered that redraws all rows when any inflater in
 * the helper has recorded adapt values.
 */
package org.lorsavan.screenadapt.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import org.lorsavan.screenadapt.adapt.ScreenAdjuster
import org.lorsavan.screenadapt.applyScreenAdapt
import org.lorsavan.screenadapt.getActivity

/**
 * The default callback reports every pair as different, so each submitted list is shown as a full
 * remove and insert.
 */
abstract class ScreenListAdapter<T>(diffCallback: DiffUtil.ItemCallback<T> = object :
    DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = false

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = false
}) : RecyclerView.Adapter<ScreenViewHolder>() {

    protected open val headerLayoutId: Int?
        get() = null
    protected open val footerLayoutId: Int?
        get() = null
    protected abstract val itemLayoutId: Int

    val screenAdaptHelper: ScreenAdaptHelper by lazy {
        ScreenAdaptHelper()
    }

    @Suppress("unused")
    constructor(data: List<T>?) : this() {
        data?.let { submitList(it) }
    }

    private val differ = AsyncListDiffer(object : ListUpdateCallback {
        private fun toAdapterPosition(position: Int): Int {
            // With a header, data position 0 becomes adapter position 1; the footer never shifts
            // positions.
            return if (hasHeader()) position + 1 else position
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(toAdapterPosition(position), count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(toAdapterPosition(position), count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition))
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(toAdapterPosition(position), count, payload)
        }
    }, AsyncDifferConfig.Builder(diffCallback).build())

    @Suppress("unused")
    fun hasFooter(): Boolean = footerLayoutId != null

    @Suppress("unused")
    fun hasHeader(): Boolean = headerLayoutId != null

    protected open fun onBindFooter(holder: ScreenViewHolder) {
    }

    protected open fun onBindHeader(holder: ScreenViewHolder) {
    }

    protected abstract fun onBindItem(holder: ScreenViewHolder, item: T)
    override fun onBindViewHolder(holder: ScreenViewHolder, position: Int) {
        // The helper sees the holder before any header, item or footer binding code runs.
        screenAdaptHelper.bindHolder(holder)
        when (holder.itemViewType) {
            ITEM_TYPE_HEADER -> onBindHeader(holder)
            ITEM_TYPE_ITEM -> onBindItem(holder, getItem(toDataPosition(position)))
            ITEM_TYPE_FOOTER -> onBindFooter(holder)
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 items plus a header and a footer give 5 rows, with the header at 0 and
        // the footer at 4.
        val cnt = differ.currentList.size + if (hasHeader()) 1 else 0
        return cnt + if (hasFooter()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            hasHeader() && position == 0 -> ITEM_TYPE_HEADER
            // With a header and footer but no items, the count is 2: position 0 is the header and
            // position 1 is the footer.
            hasFooter() && position == itemCount - 1 -> ITEM_TYPE_FOOTER
            else -> ITEM_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenViewHolder {
        var layoutId: Int? = null
        when (viewType) {
            ITEM_TYPE_HEADER -> {
                layoutId = headerLayoutId
            }
            ITEM_TYPE_FOOTER -> {
                layoutId = footerLayoutId
            }
            else -> {
                layoutId = itemLayoutId
            }
        }
        val view = screenAdaptHelper.inflateView(
            parent,
            viewType,
            layoutId!!
        )
        return ScreenViewHolder(view)
    }

    // With a header, adapter position 3 maps to list index 2.
    protected fun toDataPosition(position: Int): Int = if (hasHeader()) position - 1 else position

    protected open fun getItem(position: Int): T = differ.currentList[position]

    open fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) {
    }

    /**
     * ## Description：
     * 1. 提交数据
     *
     * ## Remark：
     * 重写此方法替代默认的提交更新方法
     */
    open fun submitList(list: List<T>?) {
        differ.submitList(list)
    }

    // Declared before the init block that registers it, because property initializers and init
    // blocks run in source order.
    private val listListener = AsyncListDiffer.ListListener<T> { previousList, currentList ->
        onCurrentListChanged(previousList, currentList)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Nothing is registered when the context yields no activity.
        recyclerView.context.getActivity()?.applyScreenAdapt {
            addAdapter(object : ScreenAdjuster(recyclerView) {
                override fun adapt() {
                    screenAdaptHelper.screenAdaptLayoutInflaterMap.forEach {
                        if (it.value.adaptMap.isNotEmpty()) {
                            // The return exits adapt() from inside the inline forEach, so the
                            // adapter is redrawn at most once per call.
                            notifyDataSetChanged()
                            return
                        }
                    }
                }

            })
        }
    }

    init {
        differ.addListListener(listListener)
    }

    companion object {
        /**
         * These values are also the view types returned by getItemViewType and dispatched in
         * onBindViewHolder.
         */
        const val ITEM_TYPE_HEADER = 0

        /**
         * List类型
         */
        const val ITEM_TYPE_ITEM = 1

        const val ITEM_TYPE_FOOTER = 2
    }
}
