/*
 * Groups an image URL, a next page number and an Article list.
 */
package org.zalrivan.morningdew.api.model

data class CategoryListModel(
	val imageUrl: String,
	val nextPage: Int,
	val list: MutableList<Article>
)
