/*
 * Lists article videos using one row layout, shows no more than three rows, and passes a tapped
 * row's article to a listener set from outside. The click handler attached in convert looks the
 * listener up only when a tap happens, so a listener set or cleared later also applies to rows
 * that are already bound.
 */
package org.zalrivan.morningdew.find.adapter

import android.view.View
import kotlin.math.min
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindVideo

class RecommendVideoAdapter : BaseListAdapter<Article>() {
    private var itemClickListener: ((article: Article) -> Unit)? = null

    private fun handleItemClick(adapter: RecommendVideoAdapter, article: Article, view: View) {
        adapter.itemClickListener?.invoke(article)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_recommend_video
    }

    override fun convert(holder: BaseViewHolder, article: Article) {
        holder.bindVideo(article, position = 3)
        holder.itemView.setOnClickListener { view -> handleItemClick(this, article, view) }
    }

    fun setItemClickListener(block: ((article: Article) -> Unit)?) {
        itemClickListener = block
    }

    override fun getItemCount(): Int {
        // Caps the row count at three, so five items give 3 rows and two items give 2.
        return min(super.getItemCount(), 3)
    }
}
