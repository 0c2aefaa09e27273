/*
 * Tells DiffUtil that two articles are the same row when their ids match, and that the row is
 * unchanged only when the Article objects compare equal.
 */
package org.zalrivan.morningdew.home.adapter

import androidx.recyclerview.widget.DiffUtil

import org.zalrivan.morningdew.api.model.Article

class ArticleDiffUtilCallback : DiffUtil.ItemCallback<Article>() {

    override fun areItemsTheSame(oldItem: Article, newItem: Article): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Article, newItem: Article): Boolean {
        return oldItem == newItem
    }
}
