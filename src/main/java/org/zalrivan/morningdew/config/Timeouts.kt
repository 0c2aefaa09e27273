/*
 * Fixes each interval in milliseconds once, when the object is first loaded, taking the longer
 * value when AppSettings.isEnabled is true.
 */
package org.zalrivan.morningdew.config

import org.zalrivan.morningdew.util.AppSettings

object Timeouts {
    private val shortIntervalMillis = if (AppSettings.isEnabled) (30 * 10 * 1000) else (30 * 1000)
    /**
     * For example 10*60*1000 = 600000 ms when enabled, else 10000 ms; ElapsedTimeTracker measures
     * against this.
     */
    val retryDelayMillis = if (AppSettings.isEnabled) (10 * 60 * 1000) else (10 * 1000)
    private val longIntervalMillis = if (AppSettings.isEnabled) (20 * 60 * 1000) else (30 * 1000)
    private val longestIntervalMillis = if (AppSettings.isEnabled) (30 * 60 * 1000) else (30 * 1000)
    val requestTimeoutMillis = if (AppSettings.isEnabled) (300 * 1000) else (10 * 1000)
}
