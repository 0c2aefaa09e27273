/*
 * Holds a page of Plan items, an image URL and the next page number.
 */
package org.zalrivan.morningdew.api.model

data class PlanListModel(var nextPage: Int, var imageUrl:String, var list: List<Plan>) {
}
