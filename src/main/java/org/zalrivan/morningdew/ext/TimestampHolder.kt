/*
 * Keeps one mutable timestamp shared across the process, starting at 0.
 */
package org.zalrivan.morningdew.ext

/**
 * 记录timestamp
 */
object TimestampHolder {
    var timestamp = 0L
}
