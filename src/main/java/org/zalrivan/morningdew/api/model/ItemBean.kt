/*
 * Groups one item's id with its snippet, content details and statistics.
 */
package org.zalrivan.morningdew.api.model

data class ItemBean(
    val id: String,
    val snippet: SnippetBean,
    val contentDetails: ContentDetailsBean,
    val statistics: StatisticsBean
)
