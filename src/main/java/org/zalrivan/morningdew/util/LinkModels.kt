package org.zalrivan.morningdew.util

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.Plan

/*
 * The article and plan a shared link describes, built from the link's fields.
 */

fun Article(id: Int, imageUrl: String, summary: String, type: String, localeCode: String): Article =
    Article(id = id, thumbnail = imageUrl, summary = summary, type = type, lang = localeCode)

fun Plan(planId: String, title: String, imgUrl: String, localeCode: String, days: Int): Plan =
    Plan(id = planId, title = title, image = imgUrl, lang = localeCode, planDays = days)
