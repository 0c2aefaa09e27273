/*
 * Lists article videos using one row layout, with the number of rows capped by a stored limit. On
 * phones the limit is whatever setMaxCount last stored. On tablets, each getItemCount call
 * overwrites it with 6, or with 8 in landscape.
 */
package org.zalrivan.morningdew.find.adapter

import kotlin.math.min
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindVideo

class VideoAdapter(data: List<Article>) : BaseAdapter<Article, BaseViewHolder>() {
    /**
     * Starts at 0, so on a phone no rows show until setMaxCount is called.
     */
    private var maxCount: Int = 0

    init {
        setData(data)
    }

    override fun getItemLayoutIds(): IntArray = intArrayOf(R.layout.item_watch_video)

    override fun getItemCount(): Int {
        // Tablets override the limit; otherwise the value from setMaxCount is used
        if (App.getInstance().isTablet()) {
            maxCount = 6
            if (App.getInstance().isLandscape()) {
                maxCount = 8
            }
        }
        // The smaller of item count and limit applies: ten items on a landscape tablet give 8,
        // three items give 3.
        return min(getData().size, maxCount)
    }

    override fun bindItem(holder: BaseViewHolder, article: Article, position: Int) {
        holder.bindVideo(article, position = 1)
    }

    fun setMaxCount(count: Int) {
        maxCount = count
    }
}
