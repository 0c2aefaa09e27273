/*
 * Carries a single integer status, 0 unless a value is given.
 */
package org.zalrivan.morningdew.api.model

data class FeedbackResultModel(
    var status: Int = 0
)
