/*
 * Holds an article with its image URL, a related Article list and an integer status.
 */
package org.zalrivan.morningdew.api.model

data class ArticleDetailModel(
    val imageUrl: String,
    val article: Article,
    val recommend: List<Article>,
    val status: Int
)
