/*
 * Wraps a single non-null content string for a plan content detail.
 */
package org.zalrivan.morningdew.api.model

data class PlanContentDetailModel(
    var content: String
)
