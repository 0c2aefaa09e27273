/*
 * Caps an article list at spanCount rows, binding each through bindArticle with the value 1;
 * FindAdapter sets the cap through setSpanCount when it attaches or rebinds this adapter.
 */
package org.zalrivan.morningdew.find.adapter

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindArticle
import kotlin.math.min

class ArticleAdapter(data: List<Article>) : BaseAdapter<Article, BaseViewHolder>() {
    private var spanCount = 4
    init {
        setData(data)
    }
    override fun getItemLayoutIds(): IntArray {
        return intArrayOf(2131558544)
    }

    /**
     * A tablet forces the cap back to 4 on every call, whatever setSpanCount set. For example, 10
     * articles with cap 3 show 3 rows on a phone and 4 on a tablet.
     */
    override fun getItemCount(): Int {
        if (App.instance().isTablet()) {
            spanCount = 4
        }
        return min(getData().size, spanCount)
    }

    override fun bindItem(holder: BaseViewHolder, item: Article, position: Int) {
        holder.bindArticle(item, 1)
    }

    fun setSpanCount(count: Int){
        spanCount = count
    }
}
