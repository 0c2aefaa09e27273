/*
 * Immutable data holder with one integer version field and value-based equality.
 */
package org.zalrivan.morningdew.api.model

data class UploadCollectionModel(val version: Int)
