/*
 * Diffing list adapter that inflates item_article for every row and binds it through the shared
 * bindItem extension. It passes viewType as that extension's position argument, and subclasses
 * change the binding by overriding viewType.
 */
package org.zalrivan.morningdew.home.adapter

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindItem as bindItemViews

open class ArticleListAdapter : BaseListAdapter<Article>(ArticleDiffUtilCallback()) {

    protected open val viewType: Int
        get() = 2

    /**
     * @return layoutId of [BaseViewHolder] item view
     */
    override fun getLayoutId(): Int {
        return R.layout.item_article
    }

    override fun bindItem(holder: BaseViewHolder, item: Article) {
        holder.bindItemViews(item, position = viewType)
    }
}
