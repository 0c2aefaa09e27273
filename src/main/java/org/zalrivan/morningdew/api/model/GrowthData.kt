/*
 * Usage and streak figures for a user, all optional strings that default to null.
 */
package org.zalrivan.morningdew.api.model

data class GrowthData(
        val userId: String? = null,
        val totalDays: String? = null,
        val continuousDays: String? = null,
        val version: String? = null,
        val openingTime: String? = null,
        val anonymous: String? = null
)
