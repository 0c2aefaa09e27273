/*
 * Lists recommended video articles, binding each row through bindItem with position 3 and
 * forwarding row taps to the listener set by setOnItemClickListener; at most six rows are shown.
 */
package org.zalrivan.morningdew.find.adapter

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindItem
import kotlin.math.min

class PadRecommendVideoAdapter : BaseListAdapter<Article>() {
    override fun getLayoutId(): Int = 2131558581
    private var onItemClick: ((item: Article) -> Unit)? = null
    override fun convert(holder: BaseViewHolder, item: Article) {
       holder.bindItem(item, position = 3)
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(item)
        }
    }

    fun setOnItemClickListener(listener: ((item: Article) -> Unit)?){
        onItemClick = listener
    }

    /**
     * Seven items show six rows, while a list of six or fewer shows every item.
     */
    override fun getItemCount(): Int {
        return min(super.getItemCount(), 6)
    }
}
