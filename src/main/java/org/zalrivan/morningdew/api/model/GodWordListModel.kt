/*
 * Holds one page of Article posts and the next page number.
 */
package org.zalrivan.morningdew.api.model

data class GodWordListModel(
    val nextPage: Int,
    val postList: List<Article>
)
