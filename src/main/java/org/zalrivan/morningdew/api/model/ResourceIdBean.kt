/*
 * Wraps a single video id string in a data class.
 */
package org.zalrivan.morningdew.api.model

data class ResourceIdBean (
        val videoId: String
)
