/*
 * Holds a view count, kept as a string rather than a number.
 */
package org.zalrivan.morningdew.api.model

data class StatisticsBean(val viewCount: String)
