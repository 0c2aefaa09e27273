/*
 * Wraps the list of ItemBean entries that the video details requests return.
 */
package org.zalrivan.morningdew.api.model

data class YoutubeVideoModel(
    val items: List<ItemBean>
)
