/*
 * Holds a single duration value, kept as a string.
 */
package org.zalrivan.morningdew.api.model

data class ContentDetailsBean(
	val duration: String
)
