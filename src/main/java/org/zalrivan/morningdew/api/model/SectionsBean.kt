/*
 * Holds one section's identifier and its display title as immutable values.
 */
package org.zalrivan.morningdew.api.model

data class SectionsBean(val section: String, val title: String)
