/*
 * Carries a status code, optional error text and an optional typed result.
 */
package org.zalrivan.morningdew.base

data class BaseModel<T>(
        var status: Int = 0,
        val error: String? = null,
        var result: T? = null)
