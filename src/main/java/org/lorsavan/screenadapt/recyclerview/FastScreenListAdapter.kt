/*
 * Base RecyclerView adapter with an optional header and footer around its items, each enabled by a
 * non-null layout id. Views of each type are inflated through one ScreenAdaptHelper, which applies
 * its adaptation before subclass binding. Once attached, the adapter registers an adjuster with
 * the host activity that rebinds everything when any inflater has views to adapt.
 */
package org.lorsavan.screenadapt.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.lorsavan.screenadapt.adapt.ScreenAdjuster
import org.lorsavan.screenadapt.applyScreenAdapt
import org.lorsavan.screenadapt.getActivity

abstract class FastScreenListAdapter<T>(private var currentList: List<T>? = null) :
    RecyclerView.Adapter<ScreenViewHolder>() {

    private val screenAdaptHelper by lazy {
        ScreenAdaptHelper()
    }

    override fun getItemCount(): Int {
        // Example: 5 items with both header and footer gives 7; a null list gives only the header
        // and footer slots.
        var size = currentList?.size ?: 0
        if (hasHeader()) {
            size++
        }
        return if (hasFooter()) size + 1 else size
    }

    protected abstract fun getItemLayoutId(): Int

    protected open fun getHeaderLayoutId(): Int? = null

    protected open fun getFooterLayoutId(): Int? = null

    protected open fun getItem(position: Int): T = currentList!![position]

    // Data positions are shifted by one when a header is present
    private fun toDataPosition(position: Int): Int {
        // Example: with a header, adapter position 3 reads item index 2; without one, it reads
        // index 3.
        return (if (hasHeader()) null else position)
            ?: (position - 1)
    }

    private fun hasHeader(): Boolean = getHeaderLayoutId() != null

    private fun hasFooter(): Boolean = getFooterLayoutId() != null

    protected abstract fun onBindItem(holder: ScreenViewHolder, item: T)

    protected open fun onBindHeader(holder: ScreenViewHolder) {

    }

    protected open fun onBindFooter(holder: ScreenViewHolder) {

    }

    override fun onBindViewHolder(holder: ScreenViewHolder, position: Int) {
        // Runs before the type-specific bind, and does nothing for a type whose views were not
        // inflated by this helper.
        screenAdaptHelper.bindHolder(holder)
        when (holder.itemViewType) {
            TYPE_HEADER -> onBindHeader(holder)
            TYPE_ITEM -> onBindItem(holder, getItem(toDataPosition(position)))
            TYPE_FOOTER -> onBindFooter(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenViewHolder {
        val layoutId = when (viewType) {
            TYPE_HEADER -> getHeaderLayoutId()
            TYPE_FOOTER -> getFooterLayoutId()
            else -> getItemLayoutId()
        }!!
        val view = screenAdaptHelper.inflateView(parent, viewType, layoutId)
        return ScreenViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER
        }
        // With 5 items plus a header and footer, positions 1 to 5 are items and 6 is the footer.
        if (hasFooter() && position == itemCount - 1) {
            return TYPE_FOOTER
        }
        return TYPE_ITEM
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val activity = recyclerView.context.getActivity()
        if (activity != null) {
            activity.applyScreenAdapt {
                addAdapter(object : ScreenAdjuster(recyclerView) {

                    // Rebind all items when any inflater has views to adapt
                    override fun adapt() {
                        screenAdaptHelper.screenAdaptLayoutInflaterMap.forEach { (_, inflater) ->
                            if (inflater.adaptMap.isNotEmpty()) {
                                notifyDataSetChanged()
                                // forEach is inline, so this return leaves adapt() and the rebind
                                // runs at most once.
                                return
                            }
                        }
                    }
                })
            }
        }

    }

}
