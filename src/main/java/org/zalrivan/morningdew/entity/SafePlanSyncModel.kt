/*
 * Mirrors the plan sync fields, holding each list as a nullable string alongside an int version.
 */
package org.zalrivan.morningdew.entity

data class SafePlanSyncModel(
        var userPlan: String? = null,
        var userFinishPlan: String? = null,
        var userDailyPlan: String? = null,
        var version: Int = 0
)
