/*
 * Lists video articles through a diff-based adapter, reusing the plan header layout and binding
 * each item with bindVideo at position 2.
 */
package org.zalrivan.morningdew.home.adapter

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindVideo

open class VideoListAdapter : BaseListAdapter<Article>(ArticleDiffUtilCallback()) {

    override fun getLayoutId(): Int
        = R.layout.item_header_plan

    override fun convert(holder: BaseViewHolder, item: Article) {
        holder.bindVideo(item, position = 2)
    }

}
