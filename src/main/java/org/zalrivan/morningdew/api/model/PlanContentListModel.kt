/*
 * Bundles a nullable PlanContent list with version, status and link defaults.
 */
package org.zalrivan.morningdew.api.model

data class PlanContentListModel(var list: List<PlanContent>?, var version: Int = 0, var status: Int = 0, var dynamicLink:String = "") {
}
