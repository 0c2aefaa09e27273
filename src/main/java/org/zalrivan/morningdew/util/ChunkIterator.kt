/*
 * Walks 0 until size in half-open windows of 500 and passes each start and end to an optional
 * callback.
 */
package org.zalrivan.morningdew.util

import kotlin.math.min

object ChunkIterator {

    // Split into chunks
    private const val chunkSize = 500

    fun forEachChunk(size: Int, handler: ((start: Int, end: Int) -> Unit)?) {
        // Size 1200 gives 3 windows: 0-500, 500-1000 and 1000-1200. Size 0 still calls the handler
        // once with (0, 0).
        val totalChunks = size / chunkSize + 1
        for(i in 0 until totalChunks) {
            val start = i * chunkSize
            val end = min((i + 1) * chunkSize, size)
            handler?.invoke(start, end)
        }
    }
}
