/*
 * Pairs an image URL with a list of collected articles.
 */
package org.zalrivan.morningdew.api.model

data class MyCollectionModel(
    val imageUrl: String,
    val collection: List<Article>
)
