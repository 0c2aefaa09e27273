/*
 * Splits a list into fixed-size pages and walks them forward from page 1. A null list acts as an
 * empty one with zero pages.
 */
package org.zalrivan.morningdew.util

import java.util.ArrayList
import kotlin.math.min

class Paginator<T>(items: List<T>?, private val pageSize: Int) {
    private val items: List<T> = items ?: ArrayList()
    private var pageCount: Int = 0
    private var currentPageNumber: Int = 0

    init {
        if (this.items.isEmpty()) {
            pageCount = 0
            currentPageNumber = 0
        } else {
            // Ceiling division: 23 items with pageSize 10 give 2 full pages, plus 1 for the
            // remainder, so 3 pages.
            pageCount = this.items.size / pageSize
            if (this.items.size % pageSize > 0) {
                pageCount += 1
            }
            currentPageNumber = 1
        }
    }

    val currentPage: List<T>
        get() = getPage(currentPageNumber)

    fun getPage(page: Int): List<T> {
        return if (page in 1..pageCount) {
            items.subList((page - 1) * pageSize, min(page * pageSize, items.size)).toList()
        } else ArrayList()
    }

    fun hasNextPage(): Boolean {
        return pageCount > currentPageNumber
    }

    fun next(): List<T> {
        // Advances before reading, so past the last page it returns an empty list.
        return getPage(++currentPageNumber)
    }
}
