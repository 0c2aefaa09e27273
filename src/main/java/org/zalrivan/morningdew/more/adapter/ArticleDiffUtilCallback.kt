/*
 * Tells DiffUtil how to compare collected articles: rows count as the same item when their ids
 * match, and as unchanged only when a set of displayed fields are all equal.
 */
package org.zalrivan.morningdew.more.adapter

import androidx.recyclerview.widget.DiffUtil
import org.zalrivan.morningdew.api.model.Article

class ArticleDiffUtilCallback : DiffUtil.ItemCallback<Article>() {

    override fun areItemsTheSame(oldItem: Article, newItem: Article): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Article, newItem: Article): Boolean {
        // A difference in any of these ten fields marks the row as changed so it is rebound, while
        // a change in any field not listed here never triggers a rebind on its own.
        return oldItem.id == newItem.id
                && oldItem.videoId == newItem.videoId
                && oldItem.viewCount == newItem.viewCount
                && oldItem.title == newItem.title
                && (oldItem.articleStatus == newItem.articleStatus)
                && (oldItem.date == newItem.date)
                && (oldItem.duration == newItem.duration)
                && (oldItem.summary == newItem.summary)
                && (oldItem.thumbnail == newItem.thumbnail)
                && (oldItem.share == newItem.share)
    }
}
