/*
 * Records when a request and an update last ran and reports expiry once more than
 * Timeouts.retryDelayMillis has passed; both start at zero, so each reads as expired until first
 * marked.
 */
package org.zalrivan.morningdew.config

import kotlin.math.abs

object ElapsedTimeTracker {
    private var lastRequestMillis = 0L 
    private var lastUpdateMillis = 0L

    fun isRequestExpired() = abs(System.currentTimeMillis() - lastRequestMillis) > Timeouts.retryDelayMillis
    fun isUpdateExpired() = abs(System.currentTimeMillis() - lastUpdateMillis) > Timeouts.retryDelayMillis

    fun markRequestTime() { lastRequestMillis = System.currentTimeMillis() }
    fun markUpdateTime() { lastUpdateMillis = System.currentTimeMillis() }
}
