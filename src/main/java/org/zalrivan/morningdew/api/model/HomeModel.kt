/*
 * Top-level home screen data with link URLs, a day count and the category sections.
 */
package org.zalrivan.morningdew.api.model

data class HomeModel(
        val articleUrl:String,
        val planUrl:String,
        val imageUrl: String,
        val lastDays: Int,
        val list: List<HomeListBean>,
        var growthUrl:String
)
