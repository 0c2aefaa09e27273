/*
 * Null is tested first, so isEmpty is only called on a non-null list.
 */
package org.zalrivan.morningdew.ext

/**
 * 判断list为null或为空
 */
fun <T> List<T>?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}
